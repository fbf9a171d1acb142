package com.project.gugu.music.mvvm.data.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.project.gugu.music.service.database.collect.model.MusicEntity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads under scoped storage (Android 10 on): files are written to the app's own download
 * folder, then published to the shared Downloads collection of the media store.
 */
public class ScopedStorageManager {

    public static final Companion Companion = new Companion();

    /**
     * The app's own download folder on external storage (internal storage when there is none).
     */
    public static File getDownloadStorageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Copies file into the shared Downloads collection (pending until the copy is complete).
         * Returns the new item, or null when the media store refused it or the copy failed.
         */
        public Uri copyFileToDownloads(Context context, File file, int size, String artist) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file.getName()));
            values.put(MediaStore.MediaColumns.SIZE, size);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                values.put(MediaStore.MediaColumns.ARTIST, artist);
            }
            Uri collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri item = resolver.insert(collection, values);
            if (item == null) return null;
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = resolver.openOutputStream(item)) {
                if (out == null) throw new IOException("no output stream for " + item);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } catch (IOException e) {
                resolver.delete(item, null, null);
                return null;
            }
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(item, values, null, null);
            return item;
        }

        /**
         * The audio and video files of the shared Downloads collection as songs: the item's
         * address is the song's id, the file path is where it plays from. Read on an io thread,
         * delivered on the main thread.
         */
        public Single<List<MusicEntity>> queryMedia(Activity activity) {
            ContentResolver resolver = activity.getContentResolver();
            return Single.fromCallable(() -> {
                List<MusicEntity> items = new ArrayList<>();
                Uri collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
                String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.ARTIST,
                        MediaStore.MediaColumns.DURATION};
                String selection = MediaStore.MediaColumns.MIME_TYPE + " LIKE 'audio/%' OR "
                        + MediaStore.MediaColumns.MIME_TYPE + " LIKE 'video/%'";
                try (Cursor cursor = resolver.query(collection, columns, selection, null,
                        MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                    while (cursor != null && cursor.moveToNext()) {
                        MusicEntity entity = new MusicEntity();
                        entity.setVideoId(Uri.withAppendedPath(collection, cursor.getString(0)).toString());
                        entity.setFilePath(cursor.getString(1));
                        entity.setTitle(cursor.getString(2));
                        entity.setChannelTitle(cursor.getString(3));
                        entity.setDuration(cursor.getLong(4) / 1000);
                        items.add(entity);
                    }
                }
                return items;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

        private static String mimeType(String name) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(name));
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            return type == null ? "application/octet-stream" : type;
        }
    }
}
