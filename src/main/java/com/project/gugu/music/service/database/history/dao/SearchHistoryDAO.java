package com.project.gugu.music.service.database.history.dao;

import androidx.room.Dao;

/**
 * Access to the search history (table search_history); nothing calls it yet.
 */
@Dao
public interface SearchHistoryDAO {
}
