/*
 * Room entity for one past search: the row id is generated on insert, the Date column needs a type
 * converter to be stored, and the index on query speeds lookups and deletes by text.
 */
package com.project.gugu.music.service.database.history.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A search the user made (table search_history, created by AppDatabase's migration 1->2).
 */
@Entity(tableName = "search_history", indices = @Index("query"))
public class SearchHistoryEntry {

    /**
     * Left at 0 by the constructor, so Room assigns it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    @ColumnInfo(name = "creation_date")
    private Date creationDate;

    private String query;

    public SearchHistoryEntry(Date creationDate, String query) {
        this.creationDate = creationDate;
        this.query = query;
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

    public String getQuery() {
        return query;
    }
}
