/*
 * Forwards each playback and window command from the binding caller to WindowPlayerService,
 * reaching the service only through a weak reference so this binder alone does not keep it
 * reachable. Every method first resolves the service through getService. If the service has been
 * collected, commands are dropped and queries return fixed fallbacks: not playing, the UNKNOWN
 * state ordinal, a null queue, position -1, zero for time and duration, and WINDOW_NONE.
 */
package com.project.gugu.music.mvvm.player;

import android.os.Binder;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.project.gugu.music.player.PlayerType;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.utils.YYConstants;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The binder WindowPlayerService returns from onBind (same process only): PlayManager and the
 * media session call the service through it.
 */
public class IMusicServiceStub extends Binder {
    /**
     * Weak so that a caller holding this binder does not keep the service object alive after it is
     * gone.
     */
    private final WeakReference<WindowPlayerService> mService;

    public IMusicServiceStub(WindowPlayerService service) {
        mService = new WeakReference<>(service);
    }

    /**
     * Returns null once the service has been collected, so each caller below checks the result
     * before using it.
     */
    private WindowPlayerService getService() {
        return mService.get();
    }

    /**
     * position is an index into queue. listId, type and fromFM are passed to the service
     * unchanged.
     */
    public void play(List<MusicEntity> queue, int position, String listId, PlayerType type, boolean fromFM) {
        WindowPlayerService service = getService();
        if (service != null) service.play(queue, position, listId, type, fromFM);
    }

    public void play(MusicEntity music, PlayerType type) {
        WindowPlayerService service = getService();
        if (service != null) service.play(music, type);
    }

    public void play(int position) {
        WindowPlayerService service = getService();
        if (service != null) service.play(position);
    }

    public void play() {
        WindowPlayerService service = getService();
        if (service != null) service.play();
    }

    public void pause() {
        WindowPlayerService service = getService();
        if (service != null) service.pause();
    }

    /**
     * Maps to the service's playOrPause, which toggles between playing and paused.
     */
    public void playPause() {
        WindowPlayerService service = getService();
        if (service != null) service.playOrPause();
    }

    public void next() {
        WindowPlayerService service = getService();
        if (service != null) service.next();
    }

    public void prev() {
        WindowPlayerService service = getService();
        if (service != null) service.prev();
    }

    public void seekTo(long ms) {
        WindowPlayerService service = getService();
        if (service != null) service.seekTo(ms);
    }

    public void changeQuality(String videoId, float second) {
        WindowPlayerService service = getService();
        if (service != null) service.changeQuality(videoId, second);
    }

    /**
     * destroy is passed through as given. PlayManager's sleep-timer path passes false.
     */
    public void stopService(boolean destroy) {
        WindowPlayerService service = getService();
        if (service != null) service.stopService(destroy);
    }

    public boolean isPlaying() {
        WindowPlayerService service = getService();
        return service != null && service.isPlaying();
    }

    /**
     * The state is an ordinal of PlayerConstants.PlayerState, so callers compare ints. UNKNOWN's
     * ordinal is returned when the service is gone.
     */
    public int getPlayerState() {
        WindowPlayerService service = getService();
        return service != null ? service.getPlayerState() : PlayerConstants.PlayerState.UNKNOWN.ordinal();
    }

    public List<MusicEntity> getPlayQueue() {
        WindowPlayerService service = getService();
        // Null is possible here. PlayManager turns it into an empty list.
        return service != null ? service.getPlayQueue() : null;
    }

    public int position() {
        WindowPlayerService service = getService();
        // -1 stands for no current queue entry while the service is unavailable.
        return service != null ? service.getPlayPosition() : -1;
    }

    public long getCurrentPosition() {
        WindowPlayerService service = getService();
        return service != null ? service.getCurrentPosition() : 0;
    }

    public long getDuration() {
        WindowPlayerService service = getService();
        return service != null ? service.getDuration() : 0;
    }

    public int getWindowState() {
        WindowPlayerService service = getService();
        // WINDOW_NONE matches what PlayManager returns when it holds no binder.
        return service != null ? service.getCurWindowState() : YYConstants.WINDOW_NONE;
    }

    public void changeWindowState(int state) {
        WindowPlayerService service = getService();
        if (service != null) service.changeWindowState(state);
    }

    public void updateBottomPosY(int y) {
        WindowPlayerService service = getService();
        if (service != null) service.updateBottomPosY(y);
    }
}
