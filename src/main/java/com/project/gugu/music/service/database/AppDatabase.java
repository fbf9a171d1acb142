/*
 * Defines the app's single Room database, file musicfm_tw.db, at schema version 6 with five entity
 * classes and eight DAO accessors. Callers get it through getInstance, which builds it once under
 * a lock and registers five migrations that bring older files to version 6. Each migration runs
 * raw SQL on the open SupportSQLiteDatabase, and Room chains them by their start and end versions.
 * Migrations 3→4 to 5→6 build on tables and columns set up by earlier steps.
 */
package com.project.gugu.music.service.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.project.gugu.music.mvvm.data.persistence.AppMetadataDao;
import com.project.gugu.music.mvvm.data.persistence.AppMetadataEntity;
import com.project.gugu.music.mvvm.data.persistence.DownloadStreamDao;
import com.project.gugu.music.mvvm.data.persistence.DownloadStreamEntity;
import com.project.gugu.music.service.database.collect.dao.CollectListItemDao;
import com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.database.history.dao.SearchHistoryDAO;
import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;
import com.project.gugu.music.service.database.stream.dao.DownloadedStreamDao;
import com.project.gugu.music.service.database.stream.dao.LocalPlaylistStreamDao;
import com.project.gugu.music.service.database.stream.dao.StreamDao;

/**
 * exportSchema=false means Room writes no schema JSON file, so the SQL in the migrations below is
 * the only record of how older schemas are turned into this one.
 */
@Database(entities = {SearchHistoryEntry.class, PlaylistEntity.class, MusicEntity.class,
        AppMetadataEntity.class, DownloadStreamEntity.class}, version = 6, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    // Holds the one shared database object; it is read and written only inside the sLock block in
    // getInstance.
    private static AppDatabase INSTANCE;
    private static final String TAG = "AppDatabase";
    // A private monitor rather than the class itself, so outside code that locks on
    // AppDatabase.class cannot block database creation.
    private static final Object sLock = new Object();

    // Version 1→2 adds search_history with an autoincrement key, plus a non-unique index on query
    // so lookups by search text avoid a full scan.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `creation_date` INTEGER, `query` TEXT)");
            database.execSQL("CREATE  INDEX `index_search_history_query` ON search_history (`query`)");
        }
    };
    // Version 2→3 adds join_index to created_playlist; SQLite only accepts a NOT NULL column in
    // ALTER TABLE when it has a non-null default, so every existing playlist gets 0.
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE created_playlist ADD COLUMN join_index INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE playlist_stream ADD COLUMN filePath TEXT");
            // Same rule as join_index: the default 0 is required for NOT NULL and fills every
            // existing row.
            database.execSQL("ALTER TABLE playlist_stream ADD COLUMN fileSize INTEGER NOT NULL DEFAULT 0");

            // Moves playlists of type '5' to owner 'tryout'; rows already on 'tryout' are left out
            // by the WHERE, so running it twice changes nothing more.
            database.execSQL("UPDATE created_playlist SET user_id = 'tryout' WHERE user_id != 'tryout' AND playlist_type == '5' ");

            // Copies each downloaded stream into playlist_stream once for every playlist it is
            // joined to. Streams with no download row or no playlist join are left out. The file
            // path comes from stream_url_local, and fileSize starts at 0. A database without those
            // three tables (MIGRATION_4_5 creates them) has nothing to copy.
            Cursor tables = database.query("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN ('streams', 'stream_downloaded', 'local_playlist_stream_join')");
            // count(*) always returns one row, so the check is true only when all three names
            // match, for example 2 found of 3 gives false and the copy is skipped.
            boolean hasStreams = tables.moveToFirst() && tables.getInt(0) == 3;
            // The cursor is closed before the INSERT runs so it does not stay open across the next
            // statement.
            tables.close();
            if (hasStreams)
            database.execSQL("INSERT INTO playlist_stream (creation_date, playlist_id, title, channel_title, video_id, thumbnail_url, duration, `index`, filePath, fileSize)" +
                    "SELECT creation_at, playlist_id, title, channel_title, video_id, thumbnail_url, duration, `index`, stream_url_local, 0  " +
                    "FROM streams " +
                    "INNER JOIN (SELECT stream_id, stream_url_local FROM stream_downloaded) ON uid = stream_id " +
                    "INNER JOIN (SELECT playlist_id, playlist_stream_id, creation_at, `index` FROM  local_playlist_stream_join) ON uid = playlist_stream_id");
        }
    };

    // Version 4→5 adds a streams table keyed by uid with a unique video_id, download rows keyed by
    // stream_id, and a playlist join table. Deleting a stream cascades to its download and join
    // rows. The join table's foreign keys are deferred, so they are checked at commit rather than
    // after each statement.
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `streams` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `channel_title` TEXT, `video_id` TEXT, `thumbnail_url` TEXT, `duration` INTEGER NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX `index_streams_video_id` ON `streams` (`video_id`)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `stream_downloaded` (`stream_id` INTEGER NOT NULL, `stream_format` TEXT, `stream_resolution` TEXT, `stream_size` TEXT, `stream_url` TEXT, `stream_url_local` TEXT, `stream_is_downloaded` INTEGER NOT NULL, `creation_at` INTEGER, PRIMARY KEY(`stream_id`), FOREIGN KEY(`stream_id`) REFERENCES `streams`(`uid`) ON UPDATE CASCADE ON DELETE CASCADE )");
            database.execSQL("CREATE UNIQUE INDEX `index_stream_downloaded_stream_id_stream_resolution` ON `stream_downloaded` (`stream_id`, `stream_resolution`)");
            database.execSQL("CREATE UNIQUE INDEX `index_stream_downloaded_stream_url` ON `stream_downloaded` (`stream_url`)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `local_playlist_stream_join` (`playlist_id` INTEGER NOT NULL, `playlist_stream_id` INTEGER NOT NULL, `creation_at` INTEGER, PRIMARY KEY(`playlist_id`, `playlist_stream_id`), FOREIGN KEY(`playlist_id`) REFERENCES `created_playlist`(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`playlist_stream_id`) REFERENCES `streams`(`uid`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
            database.execSQL("CREATE UNIQUE INDEX `index_local_playlist_stream_join_playlist_id_playlist_stream_id` ON `local_playlist_stream_join` (`playlist_id`, `playlist_stream_id`)");
            database.execSQL("CREATE  INDEX `index_local_playlist_stream_join_playlist_stream_id` ON `local_playlist_stream_join` (`playlist_stream_id`)");
        }
    };

    // Version 5→6 rebuilds three tables by the create-copy-drop-rename pattern, since a plain
    // ALTER TABLE cannot drop columns or add key constraints. playlist_stream keeps its id values,
    // so rows that point at them still match. It loses filePath and fileSize, which came in with
    // 3→4.
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("CREATE TABLE IF NOT EXISTS playlist_stream_temp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `creation_date` INTEGER, `playlist_id` INTEGER NOT NULL, `title` TEXT, `channel_title` TEXT, `video_id` TEXT, `thumbnail_url` TEXT, `duration` INTEGER NOT NULL, `index` INTEGER NOT NULL, FOREIGN KEY(`playlist_id`) REFERENCES `created_playlist`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            // 將資料從舊表複製到新表
            database.execSQL("INSERT INTO playlist_stream_temp (id, creation_date, playlist_id, title, channel_title, video_id, thumbnail_url, duration, `index` ) " +
                    " SELECT id, creation_date, playlist_id, title, channel_title, video_id, thumbnail_url, duration, `index` FROM playlist_stream");
            // 刪除舊表
            database.execSQL("DROP TABLE playlist_stream");
            // 重命名新表為原始表名
            database.execSQL("ALTER TABLE playlist_stream_temp RENAME TO playlist_stream");
            // DROP TABLE also dropped the old indexes, so they are recreated on the renamed table
            // under the same names.
            database.execSQL("CREATE  INDEX `index_playlist_stream_playlist_id` ON playlist_stream (`playlist_id`)");
            // This unique index is built over the copied rows, so a playlist that already holds
            // the same video_id twice makes the statement fail and aborts the migration.
            database.execSQL("CREATE UNIQUE INDEX `index_playlist_stream_video_id_playlist_id` ON playlist_stream (`video_id`, `playlist_id`)");

            // The rebuilt join table adds a NOT NULL index column; the copy below sets it to 0 for
            // every existing row, so all old entries start at the same position.
            database.execSQL("CREATE TABLE IF NOT EXISTS local_playlist_stream_join_temp (`playlist_id` INTEGER NOT NULL, `playlist_stream_id` INTEGER NOT NULL, `index` INTEGER NOT NULL, `creation_at` INTEGER, PRIMARY KEY(`playlist_id`, `playlist_stream_id`), FOREIGN KEY(`playlist_id`) REFERENCES `created_playlist`(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`playlist_stream_id`) REFERENCES `streams`(`uid`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
            database.execSQL("INSERT INTO local_playlist_stream_join_temp (playlist_id, playlist_stream_id, `index`, creation_at ) " +
                    " SELECT playlist_id, playlist_stream_id, 0, creation_at  FROM local_playlist_stream_join");
            database.execSQL("DROP TABLE local_playlist_stream_join");
            database.execSQL("ALTER TABLE local_playlist_stream_join_temp RENAME TO local_playlist_stream_join");
            // These names match the ones from 4→5, which is possible only because dropping the old
            // table removed its indexes first.
            database.execSQL("CREATE UNIQUE INDEX `index_local_playlist_stream_join_playlist_id_playlist_stream_id` ON local_playlist_stream_join (`playlist_id`, `playlist_stream_id`)");
            database.execSQL("CREATE  INDEX `index_local_playlist_stream_join_playlist_stream_id` ON local_playlist_stream_join (`playlist_stream_id`)");

            // stream_downloaded gets the same treatment: an index column set to 0 on every copied
            // row, with the key and cascade rules from 4→5 kept.
            database.execSQL("CREATE TABLE IF NOT EXISTS stream_downloaded_temp (`stream_id` INTEGER NOT NULL, `stream_format` TEXT, `stream_resolution` TEXT, `stream_size` TEXT, `stream_url` TEXT, `stream_url_local` TEXT, `stream_is_downloaded` INTEGER NOT NULL, `creation_at` INTEGER, `index` INTEGER NOT NULL, PRIMARY KEY(`stream_id`), FOREIGN KEY(`stream_id`) REFERENCES `streams`(`uid`) ON UPDATE CASCADE ON DELETE CASCADE )");
            database.execSQL("INSERT INTO stream_downloaded_temp (stream_id, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded, creation_at, `index` ) " +
                    " SELECT stream_id, stream_format, stream_resolution, stream_size, stream_url, stream_url_local, stream_is_downloaded, creation_at, 0  FROM stream_downloaded");
            database.execSQL("DROP TABLE stream_downloaded");
            database.execSQL("ALTER TABLE stream_downloaded_temp RENAME TO stream_downloaded");
            database.execSQL("CREATE UNIQUE INDEX `index_stream_downloaded_stream_id_stream_resolution` ON stream_downloaded (`stream_id`, `stream_resolution`)");
            database.execSQL("CREATE UNIQUE INDEX `index_stream_downloaded_stream_url` ON stream_downloaded (`stream_url`)");
        }
    };

    // Returns the shared database, building it on the first call. Only the first caller's
    // application context is used, so the object does not hold on to an Activity, and later
    // context arguments are ignored. A version-3 file, for example, runs 3→4, then 4→5, then 5→6.
    // No destructive fallback is set, so Room throws if it finds no migration path.
    public static AppDatabase getInstance(final Context context) {
        synchronized (sLock) {
            // The null check and the assignment sit in one synchronized block, so two threads
            // calling at once cannot build two databases.
            if (INSTANCE == null) {
                // Upgrades from versions 1 to 5 run the listed migrations in sequence. Queries
                // are also allowed on the main thread.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                                AppDatabase.class,
                                "musicfm_tw.db")
                        .addCallback(new Callback() {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                // Room calls onCreate only when the file is first made, and it
                                // builds that schema straight from the entities at version 6, so a
                                // fresh install runs none of the migrations.
                                super.onCreate(db);
                                // Logged at error level, so this one-time event shows up even when
                                // the log is filtered to errors.
                                Log.e(TAG, "DataBase created");
                            }
                        })
                        .allowMainThreadQueries()
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                        .build();
            }
            return INSTANCE;
        }
    }

    // Room supplies the implementations of these abstract accessors, and each returns a DAO bound
    // to this database instance.
    public abstract SearchHistoryDAO searchHistoryDAO();
    public abstract CollectListItemDao collectListItemDao();
    public abstract CreatedCollectListDao createdCollectListDao();
    public abstract StreamDao streamDao();
    public abstract DownloadedStreamDao downloadedStreamDao();
    public abstract LocalPlaylistStreamDao localPlaylistStreamDao();
    public abstract AppMetadataDao appMetadataDao();
    public abstract DownloadStreamDao downloadStreamDao();

    private static void logDatabasePath(AppDatabase db) {
    }
}
