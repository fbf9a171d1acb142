package com.project.gugu.music.ui.interfaces;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.project.gugu.music.service.database.collect.model.MusicEntity;

/**
 * What WindowPlayerService tells its listeners (the floating window): state changes, progress
 * once a second (times in milliseconds) and the item that starts playing.
 */
public interface OnVideoStateListener {
    void onVideoState(PlayerConstants.PlayerState state);

    void onProgressUpdate(long currentMs, long durationMs, int bufferPercent);

    void onVideoInfo(MusicEntity music);
}
