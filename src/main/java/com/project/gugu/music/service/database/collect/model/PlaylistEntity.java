/*
 * Holds one saved playlist as a row of the created_playlist table, passes it between Android
 * components as a Parcelable and shows it in lists as a playlist item. Several constructors turn
 * outside sources into rows: server playlist info, slide-show entries, extractor playlist items
 * and another entity. Each of them stamps a creation date through the base class. Most of them
 * also record the current user's id. Parcel writing and reading must keep one field order, after
 * the base class fields.
 */
package com.project.gugu.music.service.database.collect.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.model.ListItem;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.utils.AppUtils;
import com.project.gugu.music.utils.YYConstants;
import com.project.gugu.music.utils.image.ImageStrategy;

import java.util.Date;

import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem;

@Entity(tableName = PlaylistEntity.TABLE_NAME)
public class PlaylistEntity extends BaseEntity implements ListItem {
    /**
     * 表名
     */
    public static final String TABLE_NAME = "created_playlist";

    public static final String TITLE = "title";

    public static final String UPLOADER = "uploader";

    public static final String DESCRIBE = "describe";

    public static final String STREAM_COUNT = "stream_count";

    public static final String YT_PLAYLIST_ID = "playlist_id";

    public static final String PLAYLIST_TYPE = "playlist_type";

    public static final String THUMBNAIL_URL = "thumbnail_url";

    public static final String JOIN_INDEX = "join_index";

    public static final String USER_ID = "user_id";

    public static final String USER_NAME = "user_name";

    public static final String USER_HEAD_URL = "user_head_url";

    private String title;

    @ColumnInfo(name = THUMBNAIL_URL)
    private String thumbnailURL;

    private String uploader;

    private String describe;

    private long stream_count;

    private String playlist_id;

    private String playlist_type;

    private String user_id;

    private String user_name;

    private String user_head_url;

    /**
     * Not persisted, so a row loaded from the database starts with false. The flag still travels
     * through the Parcel.
     */
    @Ignore
    private boolean isShowMore;

    /**
     * The position is stored under the join_index column rather than the field name.
     */
    @ColumnInfo(name = JOIN_INDEX)
    private int index;

    /**
     * Not persisted either, so rows read back from Room report false until setAudio is called.
     * Only the YYPlaylistInfo constructors, the Parcel and the setter give it a value.
     */
    @Ignore
    private boolean isAudio;

    public PlaylistEntity(Date creationDate) {
        super(creationDate);
    }

    public PlaylistEntity() {
    }

    public PlaylistEntity(Date creationDate,
                          String title,
                          String thumbnailURL,
                          String uploader,
                          String describe,
                          long stream_count,
                          String playlist_id,
                          String playlist_type) {
        super(creationDate);
        this.title = title;
        this.thumbnailURL = thumbnailURL;
        this.uploader = uploader;
        this.describe = describe;
        this.stream_count = stream_count;
        this.playlist_id = playlist_id;
        this.playlist_type = playlist_type;
    }

    /**
     * The creation date comes from the info's create time, read as milliseconds for Date. The
     * uploader is left as an empty string. The caller chooses the playlist type. A source of 2
     * marks the playlist as audio, and the row is tied to the user currently signed in to the app.
     */
    public PlaylistEntity(final YYPlaylistInfo info, String playlist_type) {
        this(new Date(info.getCreateTime()),
                info.getName(),
                info.getCoverUrl(),
                "",
                info.getDescription(),
                info.getSongNum(),
                info.getId(),
                playlist_type);
        isAudio = info.getSource() == 2;
        user_id = App.getApp().getCurrentUserId();
    }

    /**
     * The copy gets the current time as its creation date. It does not copy the user fields, the
     * index or the two flags, so those keep their defaults.
     */
    public PlaylistEntity(PlaylistEntity src) {
        this(new Date(),
                src.getTitle(),
                src.getThumbnailURL(),
                src.getUploader(),
                src.getDescribe(),
                src.getStream_count(),
                src.getPlaylist_id(),
                src.getPlaylist_type());
    }

    /**
     * The type comes from the source: 1 gives PLAYLIST_TYPE_COLLECT_YT and any other value gives
     * PLAYLIST_TYPE_COLLECT_BE. For example, source 2 yields the BE type with isAudio true.
     */
    public PlaylistEntity(YYPlaylistInfo bean) {
        this(new Date(),
                bean.getName(),
                bean.getCoverUrl(),
                "",
                bean.getDescription(),
                bean.getSongNum(),
                bean.getId(),
                bean.getSource() == 1 ? YYConstants.PLAYLIST_TYPE_COLLECT_YT : YYConstants.PLAYLIST_TYPE_COLLECT_BE);
        isAudio = bean.getSource() == 2;
        user_id = App.getApp().getCurrentUserId();
    }

    /**
     * The slide's extra data serves as the playlist id. Description is empty and the stream count
     * is 0, since the slide carries neither.
     */
    public PlaylistEntity(OtherPlaylistModel.SlideShowVO bean) {
        this(new Date(),
                bean.getTitle(),
                bean.getImgUrl(),
                "",
                "",
                0,
                bean.getExtraData(),
                YYConstants.PLAYLIST_TYPE_COLLECT_YT);
        user_id = App.getApp().getCurrentUserId();
    }

    /**
     * The thumbnail list is reduced to one storable string by ImageStrategy. The playlist id is
     * parsed out of the item's URL, and the count starts at 0.
     */
    public PlaylistEntity(PlaylistInfoItem item) {
        this(new Date(),
                item.getName(),
                ImageStrategy.imageListToDbUrl(item.getThumbnails()),
                "",
                "",
                0,
                AppUtils.getPlaylistIdFromUrl(item.getUrl()),
                YYConstants.PLAYLIST_TYPE_COLLECT_YT);
        user_id = App.getApp().getCurrentUserId();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, base fields first.
     * Reordering either side would shift every later value. The booleans come back from single
     * bytes, where any nonzero byte means true.
     */
    protected PlaylistEntity(Parcel in) {
        super(in);
        title = in.readString();
        thumbnailURL = in.readString();
        uploader = in.readString();
        describe = in.readString();
        stream_count = in.readLong();
        playlist_id = in.readString();
        playlist_type = in.readString();
        user_id = in.readString();
        user_name = in.readString();
        user_head_url = in.readString();
        index = in.readInt();
        isShowMore = in.readByte() != 0;
        isAudio = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class fields go first so that super(in) in the Parcel constructor reads them
        // back before this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(thumbnailURL);
        dest.writeString(uploader);
        dest.writeString(describe);
        dest.writeLong(stream_count);
        dest.writeString(playlist_id);
        dest.writeString(playlist_type);
        dest.writeString(user_id);
        dest.writeString(user_name);
        dest.writeString(user_head_url);
        dest.writeInt(index);
        // Parcel has no boolean writer here, so each flag is packed into one byte, 1 or 0.
        dest.writeByte((byte) (isShowMore ? 1 : 0));
        dest.writeByte((byte) (isAudio ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR field to rebuild entities and typed arrays of them from a
     * Parcel.
     */
    public static final Parcelable.Creator<PlaylistEntity> CREATOR = new Parcelable.Creator<PlaylistEntity>() {
        @Override
        public PlaylistEntity createFromParcel(Parcel in) {
            return new PlaylistEntity(in);
        }

        @Override
        public PlaylistEntity[] newArray(int size) {
            return new PlaylistEntity[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public long getStream_count() {
        return stream_count;
    }

    public void setStream_count(long stream_count) {
        this.stream_count = stream_count;
    }

    public String getPlaylist_id() {
        return playlist_id;
    }

    public void setPlaylist_id(String playlist_id) {
        this.playlist_id = playlist_id;
    }

    public String getPlaylist_type() {
        return playlist_type;
    }

    public void setPlaylist_type(String playlist_type) {
        this.playlist_type = playlist_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_head_url() {
        return user_head_url;
    }

    public void setUser_head_url(String user_head_url) {
        this.user_head_url = user_head_url;
    }

    public boolean isShowMore() {
        return isShowMore;
    }

    public void setShowMore(boolean showMore) {
        isShowMore = showMore;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Every instance reports the playlist item type, so list code that switches on ListItem types
     * always treats it as a playlist row.
     */
    @Override
    public ListItem.ItemType getItemType() {
        return ListItem.ItemType.ITEM_TYPE_PLAYLIST;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }
}
