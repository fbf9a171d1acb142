/*
 * Connects the music service to the system media session. session() creates the session on first
 * use, with callbacks that forward play, pause, skip, seek and stop to the service on the given
 * handler. The update methods read the service's state, position and duration and publish them.
 * release() closes the session, and any later update or token request opens a new one. The
 * constructor already publishes a state, so a session exists as soon as the manager does.
 */
package com.project.gugu.music.utils.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.project.gugu.music.mvvm.player.IMusicServiceStub;
import com.project.gugu.music.service.database.collect.model.MusicEntity;

/**
 * The player's media session: publishes the playing item and state, and passes media buttons and
 * system controls (lock screen, Bluetooth, notification) to the service.
 */
public class MediaSessionManager {
    private static final String TAG = "MediaSessionManager";
    /**
     * The transport controls the system may offer; this set is published with every state update.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SEEK_TO;

    private final IMusicServiceStub control;
    private final Context context;
    private final Handler handler;
    private MediaSessionCompat mediaSession;

    public MediaSessionManager(IMusicServiceStub control, Context context, Handler handler) {
        this.control = control;
        this.context = context;
        this.handler = handler;
        updatePlaybackState();
    }

    // The service outlives stopService(false), so a released session is opened again on the next
    // update.
    private MediaSessionCompat session() {
        if (mediaSession != null) return mediaSession;
        mediaSession = new MediaSessionCompat(context, TAG);
        // Callbacks run on the handler passed in, so the service's controls are called on that
        // handler's thread.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                control.play();
            }

            @Override
            public void onPause() {
                control.pause();
            }

            @Override
            public void onSkipToNext() {
                control.next();
            }

            @Override
            public void onSkipToPrevious() {
                control.prev();
            }

            @Override
            public void onSeekTo(long pos) {
                control.seekTo(pos);
            }

            @Override
            public void onStop() {
                // Stop only pauses, leaving the item and position in place.
                control.pause();
            }
        }, handler);
        mediaSession.setActive(true);
        return mediaSession;
    }

    public MediaSessionCompat.Token getSessionToken() {
        // A token taken before release() belongs to the closed session; after release, a call here
        // returns the token of a new session.
        return session().getSessionToken();
    }

    public void updatePlaybackState() {
        int state;
        PlayerConstants.PlayerState[] states = PlayerConstants.PlayerState.values();
        int ordinal = control.getPlayerState();
        // The service reports its state as an ordinal of PlayerConstants.PlayerState. An
        // out-of-range number is treated as UNKNOWN, so -1, for example, maps to STATE_NONE.
        switch (ordinal >= 0 && ordinal < states.length ? states[ordinal] : PlayerConstants.PlayerState.UNKNOWN) {
            case PLAYING:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case ENDED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
                break;
        }
        // The speed is 1 only while playing, so the system moves the position on from the given
        // point only in that state.
        session().setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, control.getCurrentPosition(), state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f)
                .build());
    }

    public void updateMetaData(MusicEntity music) {
        // The duration comes from the service at the time of the call.
        updateMetaData(music, null, control.getDuration());
    }

    public void updateMetaData(MusicEntity music, Bitmap art) {
        updateMetaData(music, art, control.getDuration());
    }

    public void updateMetaData(MusicEntity music, Bitmap art, long durationMs) {
        // A null item leaves the session's metadata as it was.
        if (music == null) return;
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.getChannelTitle())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs);
        if (art != null) builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
        session().setMetadata(builder.build());
    }

    public void release() {
        if (mediaSession == null) return;
        // Deactivating before release takes the session off the system controls; nulling the field
        // lets session() build a new one.
        mediaSession.setActive(false);
        mediaSession.release();
        mediaSession = null;
    }
}
