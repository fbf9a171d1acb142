/*
 * Maps one row of the app_metadata Room table, keyed by an app ID and holding a device ID plus a
 * flag that starts true.
 */
package com.project.gugu.music.mvvm.data.persistence;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = AppMetadataEntity.TABLE_NAME)
public class AppMetadataEntity {

  public static final String TABLE_NAME = "app_metadata";

  @Ignore
  public static final String APP_ID = "app_id";

  public static final String DEVICE_ID = "deviceId";

  public static final String FIRST_REQ = "firstReq";

  @PrimaryKey(autoGenerate = false)
  @NonNull
  @ColumnInfo(name = APP_ID)
  private String appId;

  @NonNull
  @ColumnInfo(name = DEVICE_ID)
  private String deviceId;

  @ColumnInfo(name = FIRST_REQ)
  private boolean firstReq = true;

  public AppMetadataEntity(String appId, String deviceId) {
    this.appId = appId;
    this.deviceId = deviceId;
  }

  /**
   * Hidden from Room, which builds rows with the two-argument constructor; this one supplies a
   * fixed app ID.
   */
  @Ignore
  public AppMetadataEntity(String deviceId) {
    this("com.yy.musicfm.tw", deviceId);
  }

  public String getAppId() {
    return this.appId;
  }

  public String getDeviceId() {
    return this.deviceId;
  }

  public boolean isFirstReq() {
    return firstReq;
  }

  public void setFirstReq(boolean firstReq) {
    this.firstReq = firstReq;
  }
}
