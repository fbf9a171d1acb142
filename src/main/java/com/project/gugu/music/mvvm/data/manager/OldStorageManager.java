package com.project.gugu.music.mvvm.data.manager;

import android.os.Environment;

import java.io.File;

/**
 * Downloads where they went before scoped storage: the shared Download folder.
 */
public class OldStorageManager {

    public static File getDownloadStorageDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }
}
