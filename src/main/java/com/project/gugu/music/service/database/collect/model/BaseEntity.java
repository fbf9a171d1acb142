package com.project.gugu.music.service.database.collect.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Row id and creation date shared by the playlist and playlist-item tables. Subclasses are
 * Parcelable and write this part first.
 */
public abstract class BaseEntity implements Parcelable {

    public static final String ID = "id";

    public static final String CREATION_DATE = "creation_date";

    /**
     * Zero means not yet inserted; Room then assigns the next id, and the insert methods return
     * it.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    private long id;

    @ColumnInfo(name = CREATION_DATE)
    private Date creationDate;

    public BaseEntity() {
    }

    public BaseEntity(Date creationDate) {
        this.creationDate = creationDate;
    }

    protected BaseEntity(Parcel in) {
        id = in.readLong();
        // A null date travels as -1.
        long time = in.readLong();
        creationDate = time == -1 ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(creationDate == null ? -1 : creationDate.getTime());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
