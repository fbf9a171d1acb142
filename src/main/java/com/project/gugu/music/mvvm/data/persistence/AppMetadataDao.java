package com.project.gugu.music.mvvm.data.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Reads and writes the app's stored metadata (table app_metadata).
 */
@Dao
public abstract class AppMetadataDao {

  @Query("SELECT * FROM app_metadata WHERE app_id = :appId")
  public abstract List<AppMetadataEntity> getAppSync(String appId);

  /**
   * The rows of appId (none or one), read when subscribed.
   */
  public Flowable<List<AppMetadataEntity>> getApp(String appId) {
    return Flowable.fromCallable(() -> getAppSync(appId));
  }

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public abstract long insert(AppMetadataEntity app);
}
