package com.project.gugu.music.service.database.collect.dao;

import androidx.room.Dao;

/**
 * Access to playlist items of the older collect windows; nothing calls it.
 */
@Dao
public interface CollectListItemDao {
}
