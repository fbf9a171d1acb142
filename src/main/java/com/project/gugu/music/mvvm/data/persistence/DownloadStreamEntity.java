/*
 * Room entity for one row of download_stream. The constants supply the table and column names to
 * the annotations; the DAO's queries spell the same names out, so renaming one means changing
 * both. There are no setters, so a stored record changes only through the DAO's update of length
 * and state or a replacing upsert.
 */
package com.project.gugu.music.mvvm.data.persistence;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.project.gugu.music.service.entity.DownloadInfoModel;

/**
 * The download record of one song (one per video id): where the file comes from and where it is
 * saved, its length and its download state (Aria's task state codes).
 */
@Entity(tableName = DownloadStreamEntity.TABLE_NAME)
public class DownloadStreamEntity {

  public static final String TABLE_NAME = "download_stream";

  public static final String VIDEO_ID = "video_id";

  public static final String TITLE = "title";

  public static final String AUTHOR = "author";

  public static final String THUMBNAIL_URL = "thumbnail_url";

  public static final String STREAM_URL = "stream_url";

  public static final String FILE_PATH = "file_path";

  public static final String FORMAT = "format";

  public static final String MUSIC_TYPE = "music_type";

  public static final String FILE_LENGTH = "file_length";

  public static final String STATE = "state";

  public static final String CREATED_AT = "created_at";

  /**
   * As the primary key, a second record for the same video replaces the first on upsert; Room
   * needs it non-null.
   */
  @PrimaryKey
  @NonNull
  @ColumnInfo(name = VIDEO_ID)
  private String videoId;

  @ColumnInfo(name = TITLE)
  private String title;

  @ColumnInfo(name = AUTHOR)
  private String author;

  @ColumnInfo(name = THUMBNAIL_URL)
  private String thumbnailUrl;

  @ColumnInfo(name = STREAM_URL)
  private String streamUrl;

  /**
   * getByPath compares against this value exactly, so the same path string must be used when
   * looking a record up.
   */
  @ColumnInfo(name = FILE_PATH)
  private String filePath;

  @ColumnInfo(name = FORMAT)
  private String format;

  @ColumnInfo(name = MUSIC_TYPE)
  private int musicType;

  /**
   * Set when the record is created and rewritten, together with state, by the DAO's update.
   */
  @ColumnInfo(name = FILE_LENGTH)
  private long fileLength;

  @ColumnInfo(name = STATE)
  private int state;

  /**
   * Milliseconds since the epoch.
   */
  @ColumnInfo(name = CREATED_AT)
  private long createdAt;

  /**
   * Room reads rows through this constructor, the one whose parameters match the fields by name.
   */
  public DownloadStreamEntity(@NonNull String videoId, String title, String author,
                              String thumbnailUrl, String streamUrl, String filePath,
                              String format, int musicType, long fileLength, int state,
                              long createdAt) {
    this.videoId = videoId;
    this.title = title;
    this.author = author;
    this.thumbnailUrl = thumbnailUrl;
    this.streamUrl = streamUrl;
    this.filePath = filePath;
    this.format = format;
    this.musicType = musicType;
    this.fileLength = fileLength;
    this.state = state;
    this.createdAt = createdAt;
  }

  /**
   * The record of a download that starts now; the saved path is the model's local address.
   */
  public DownloadStreamEntity(DownloadInfoModel model, long fileLength, int state) {
    // Author comes from the model's channel title, and createdAt is stamped now so getAll lists
    // this record first.
    this(model.getVideoId(), model.getTitle(), model.getChannelTitle(), model.getThumbnailURL(),
        model.getStreamUrl(), model.getLocalUrl(), model.getFormat(), model.getMusicType(),
        fileLength, state, System.currentTimeMillis());
  }

  /**
   * Room reads the private fields through these getters when writing rows.
   */
  @NonNull
  public String getVideoId() {
    return videoId;
  }

  public String getTitle() {
    return title;
  }

  public String getAuthor() {
    return author;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public String getStreamUrl() {
    return streamUrl;
  }

  public String getFilePath() {
    return filePath;
  }

  public String getFormat() {
    return format;
  }

  public int getMusicType() {
    return musicType;
  }

  public long getFileLength() {
    return fileLength;
  }

  public int getState() {
    return state;
  }

  public long getCreatedAt() {
    return createdAt;
  }
}
