/*
 * Requests audio focus for music playback with one reusable request whose listener is this object,
 * and pauses or resumes the player as the focus changes. pausedByLoss links the cases: it is set
 * only when a transient loss pauses a player that is playing. A later gain resumes only in that
 * case, so a pause the user made is not undone.
 */
package com.project.gugu.music.utils.player;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import com.project.gugu.music.mvvm.player.IMusicServiceStub;

/**
 * Audio focus for the player: pauses when another app takes the focus, resumes after a transient
 * loss if it paused for it.
 */
public class AudioReactor implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final IMusicServiceStub player;
    private final AudioFocusRequestCompat request;
    private boolean pausedByLoss = false;

    public AudioReactor(Context context, IMusicServiceStub player) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.player = player;
        this.request = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributesCompat.Builder()
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA).build())
                .setOnAudioFocusChangeListener(this)
                .build();
    }

    public void requestAudioFocus() {
        AudioManagerCompat.requestAudioFocus(audioManager, request);
    }

    public void abandonAudioFocus() {
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, request);
    }

    public void dispose() {
        abandonAudioFocus();
        // Clearing the flag means a focus gain that arrives later does not restart playback.
        pausedByLoss = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByLoss) {
                    pausedByLoss = false;
                    player.play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Ducking is not used: a loss that allows it pauses the player just as a transient
            // loss does.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player.isPlaying()) {
                    pausedByLoss = true;
                    player.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss pauses without arranging a resume, and it clears any earlier
                // transient flag so a later gain leaves the player paused.
                pausedByLoss = false;
                if (player.isPlaying()) player.pause();
                break;
        }
    }
}
