/*
 * Room entity and Parcelable for one song. Its stored columns tie it to a row of created_playlist,
 * and deleting that row cascades to its songs. The @Ignore fields exist only in memory and in
 * Parcels, so a song read from the database has null strings and zero ints there. The constructors
 * build songs from the extractor's stream items, from backend songs and from banner items, and the
 * copy constructor places a stored song into another playlist. Parcel reading and writing cover
 * the same fields in the same order after BaseEntity's part.
 */
package com.project.gugu.music.service.database.collect.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;

import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.utils.image.ImageStrategy;

import java.util.Date;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * A song: a row of the playlist_stream table (one song of one local playlist; a video id appears
 * at most once per playlist) and the item the lists and the player pass around. The download
 * address, local file path, download state and item type are not stored.
 */
@Entity(tableName = MusicEntity.TABLE_NAME,
        foreignKeys = @ForeignKey(entity = PlaylistEntity.class,
                parentColumns = BaseEntity.ID,
                childColumns = MusicEntity.PLAYLIST_ID,
                onDelete = ForeignKey.CASCADE),
        indices = {@Index(MusicEntity.PLAYLIST_ID),
                @Index(value = {MusicEntity.VIDEO_ID, MusicEntity.PLAYLIST_ID}, unique = true)})
public class MusicEntity extends BaseEntity {

    // Names are kept as constants so the entity annotation, the foreign key and the unique index
    // use the same strings.
    public static final String TABLE_NAME = "playlist_stream";

    public static final String PLAYLIST_ID = "playlist_id";

    public static final String VIDEO_ID = "video_id";

    // Row id of the owning playlist row; because of the foreign key, a song that names a playlist
    // which does not exist is refused on insert.
    @ColumnInfo(name = PLAYLIST_ID)
    private long playlistId;

    private String title;

    @ColumnInfo(name = "channel_title")
    private String channelTitle;

    @ColumnInfo(name = VIDEO_ID)
    private String videoId;

    @ColumnInfo(name = "thumbnail_url")
    private String thumbnailURL;

    /**
     * Length in seconds.
     */
    private long duration;

    // Position within the playlist; queries sort by it and then by row id, so equal indexes keep
    // insertion order.
    private int index;

    @Ignore
    private String downloadUrl;

    @Ignore
    private String filePath;

    @Ignore
    private int downloadState;

    @Ignore
    private int type;

    public MusicEntity() {
    }

    /**
     * Copies the song's stored fields into a new row of playlistId at index.
     */
    public MusicEntity(MusicEntity src, long playlistId, int index) {
        // The copy gets a new creation date and keeps row id 0, so inserting it creates a new row
        // instead of overwriting the source; the download address, file path, state and type are
        // not copied.
        super(new Date());
        this.title = src.title;
        this.channelTitle = src.channelTitle;
        this.videoId = src.videoId;
        this.thumbnailURL = src.thumbnailURL;
        this.duration = src.duration;
        this.playlistId = playlistId;
        this.index = index;
    }

    public MusicEntity(StreamInfoItem item, String videoId) {
        super(new Date());
        this.title = item.getName();
        this.channelTitle = item.getUploaderName();
        // The id comes from the caller, not from the item; playlistId and index stay 0 until set.
        this.videoId = videoId;
        // The thumbnail list is turned into the single string kept in thumbnail_url.
        this.thumbnailURL = ImageStrategy.imageListToDbUrl(item.getThumbnails());
        this.duration = item.getDuration();
    }

    /**
     * A backend song; its audio file address (free-audio songs only) becomes the download address.
     */
    public MusicEntity(YYPlaylist.SongsBean bean) {
        super(new Date());
        this.title = bean.getTitle();
        this.channelTitle = bean.getAuthor();
        this.videoId = bean.getSid();
        this.thumbnailURL = bean.getCover();
        this.duration = bean.getDuration();
        this.downloadUrl = bean.getUrl();
    }

    public MusicEntity(YYPlaylist.SongsBean bean, long playlistId, int index) {
        // Chains to the constructor above, so the download address is kept too, then sets the
        // owner and the place in the playlist.
        this(bean);
        this.playlistId = playlistId;
        this.index = index;
    }

    /**
     * A song banner item: its extra data is the video id.
     */
    public MusicEntity(OtherPlaylistModel.SlideShowVO bean) {
        // Channel and duration are left null and 0.
        super(new Date());
        this.title = bean.getTitle();
        this.videoId = bean.getExtraData();
        this.thumbnailURL = bean.getImgUrl();
    }

    protected MusicEntity(Parcel in) {
        // Must read exactly what writeToParcel writes, in the same order; a field added to one
        // side has to go in at the same place on the other.
        super(in);
        playlistId = in.readLong();
        title = in.readString();
        channelTitle = in.readString();
        videoId = in.readString();
        thumbnailURL = in.readString();
        duration = in.readLong();
        index = in.readInt();
        downloadUrl = in.readString();
        filePath = in.readString();
        downloadState = in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Comes first, to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(playlistId);
        dest.writeString(title);
        dest.writeString(channelTitle);
        dest.writeString(videoId);
        dest.writeString(thumbnailURL);
        dest.writeLong(duration);
        dest.writeInt(index);
        dest.writeString(downloadUrl);
        dest.writeString(filePath);
        dest.writeInt(downloadState);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    // Parcel code uses this to rebuild songs through the Parcel constructor.
    public static final Parcelable.Creator<MusicEntity> CREATOR = new Parcelable.Creator<MusicEntity>() {
        @Override
        public MusicEntity createFromParcel(Parcel in) {
            return new MusicEntity(in);
        }

        @Override
        public MusicEntity[] newArray(int size) {
            return new MusicEntity[size];
        }
    };

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
