/*
 * Room queries over search_history: getLatest re-emits whenever the table changes, insert returns
 * the new row id, and the deletes return how many rows they removed.
 */
package com.project.gugu.music.service.database.history.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;

import java.util.List;

/**
 * Access to the search history (table search_history), newest first; used by SearchViewModel.
 */
@Dao
public interface SearchHistoryDAO {

    @Query("SELECT * FROM search_history ORDER BY creation_date DESC LIMIT :limit")
    LiveData<List<SearchHistoryEntry>> getLatest(int limit);

    @Insert
    long insert(SearchHistoryEntry entry);

    /**
     * Removes every entry with this exact text, so repeats of one search are deleted together.
     */
    @Query("DELETE FROM search_history WHERE `query` = :query")
    int deleteQuery(String query);

    @Query("DELETE FROM search_history")
    int deleteAll();
}
