/*
 * Keeps one process-wide static handle to the service binder. The handle is set when the
 * connection made by bindToService reports the service connected, and cleared on disconnect or by
 * unbindFromService. Every other static method reads that handle and forwards to
 * IMusicServiceStub, so callers must bind first; until the connection callback fires, commands do
 * nothing and queries return fallbacks. The binder is cast straight to IMusicServiceStub, which
 * holds only because the service returns that object in the same process.
 */
package com.project.gugu.music.mvvm.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.project.gugu.music.player.PlayerType;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.utils.YYConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static front of the bound WindowPlayerService. Every call is safe before the service is
 * connected: commands are then dropped and queries give "nothing playing" (window state -1).
 */
public class PlayManager {
    /**
     * Shared by all callers; the most recent connection replaces it. Unbinding any token clears it
     * for every caller.
     */
    private static IMusicServiceStub mService = null;

    /**
     * Carries the context and connection that unbindService needs. The private constructor means
     * only bindToService creates tokens.
     */
    public static final class ServiceToken {
        private final Context mContext;
        private final ServiceConnection mConnection;

        private ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /**
     * Binds the application context to the service; callback (may be null) hears the same
     * connection events. Returns null when the service cannot be bound.
     */
    public static ServiceToken bindToService(Context context, final ServiceConnection callback) {
        // The application context keeps the binding independent of the caller's activity. The
        // given context is used only if getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A direct cast, valid only for the same-process binder the service hands out.
                mService = (IMusicServiceStub) binder;
                if (callback != null) callback.onServiceConnected(name, binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                if (callback != null) callback.onServiceDisconnected(name);
            }
        };
        Intent intent = new Intent(appContext, WindowPlayerService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. A false result yields a null
        // token, which unbindFromService ignores.
        if (appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(appContext, connection);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) return;
        token.mContext.unbindService(token.mConnection);
        // Cleared here because onServiceDisconnected is only called on unexpected loss, not on a
        // normal unbind.
        mService = null;
    }

    public static int getPlayerState() {
        return mService != null ? mService.getPlayerState() : PlayerConstants.PlayerState.UNKNOWN.ordinal();
    }

    public static void playPause() {
        if (mService != null) mService.playPause();
    }

    public static int getWindowState() {
        return mService != null ? mService.getWindowState() : YYConstants.WINDOW_NONE;
    }

    public static void changeWindowState(int state) {
        if (mService != null) mService.changeWindowState(state);
    }

    /**
     * Sleep timer end: stops playback and removes the window, the app keeps running.
     */
    public static void stopService() {
        if (mService != null) mService.stopService(false);
    }

    public static void updateBottomPosY(int y) {
        if (mService != null) mService.updateBottomPosY(y);
    }

    /**
     * Argument order differs from the stub: position comes first here, but the queue comes first
     * there.
     */
    public static void play(int position, ArrayList<MusicEntity> list, String listId, PlayerType type, boolean fromFm) {
        if (mService != null) mService.play(list, position, listId, type, fromFm);
    }

    public static void playVideo(MusicEntity music, PlayerType type) {
        if (mService != null) mService.play(music, type);
    }

    public static void play(int position) {
        if (mService != null) mService.play(position);
    }

    public static boolean isPlaying() {
        return mService != null && mService.isPlaying();
    }

    public static List<MusicEntity> getPlayQueue() {
        List<MusicEntity> queue = mService != null ? mService.getPlayQueue() : null;
        // Callers never receive null, only an empty list when there is no service or queue.
        return queue != null ? queue : Collections.<MusicEntity>emptyList();
    }

    public static int position() {
        return mService != null ? mService.position() : -1;
    }

    public static void seekTo(long ms) {
        if (mService != null) mService.seekTo(ms);
    }

    /**
     * Reloads the video from the given point. The floating window passes its progress in
     * milliseconds, the YouTube player takes seconds.
     */
    public static void changeQuality(String videoId, float ms) {
        // Example: 90500 ms becomes 90.5 seconds.
        if (mService != null) mService.changeQuality(videoId, ms / 1000f);
    }
}
