/*
 * Records a clip of microphone audio on an io thread, hands it to RecognitionService.recognize,
 * and shows the matched title and author. A button then opens search for that title. listen moves
 * the UI through listening, matching and a final state, keeping the listen button disabled until
 * showState enables it again. mQuery holds the last match's title for the search button, and the
 * chain is bound to the activity lifecycle through AutoDispose.
 */
package com.project.gugu.music.ui.activity;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.utils.NavigationHelper;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import standin.RecognitionService;

/**
 * Song recognition (MainActivity's menu, once RECORD_AUDIO is granted): records a short clip from
 * the microphone, asks the recognition service, shows the song it names and lets the user search
 * for it.
 */
public class ACRActivity extends BaseAdActivity {

    /**
     * Samples per second. A full clip is SAMPLE_RATE * CLIP_SECONDS = 220500 samples.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CLIP_SECONDS = 5;

    private TextView tvState, tvResult;
    private Button btnListen, btnSearch;
    private String mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.acr_title);
        tvState = findViewById(R.id.tv_state);
        tvResult = findViewById(R.id.tv_result);
        btnListen = findViewById(R.id.btn_listen);
        btnSearch = findViewById(R.id.btn_search);
        btnListen.setOnClickListener(v -> listen());
        btnSearch.setOnClickListener(v -> NavigationHelper.openSearch(this, mQuery));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_acr;
    }

    private void listen() {
        btnListen.setEnabled(false);
        btnSearch.setVisibility(View.GONE);
        tvResult.setText(null);
        tvState.setText(R.string.acr_listening);
        // Thread hops: record on io, switch to main to show the matching text, go back to io for
        // recognition, then return to main for the result. A null from recognize completes the
        // Maybe empty, which reaches the completion handler as no result. An error from recording
        // or recognition shows the record-failed state.
        Single.fromCallable(this::record)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(clip -> tvState.setText(R.string.acr_matching))
                .observeOn(Schedulers.io())
                .flatMapMaybe(clip -> Maybe.fromCallable(() -> RecognitionService.recognize(clip, SAMPLE_RATE)))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(match -> {
                    // Only the title becomes the search query; the author is shown but not
                    // searched.
                    mQuery = match.title;
                    showState(R.string.acr_tap_to_listen);
                    tvResult.setText(getString(R.string.acr_result, match.title, match.author));
                    btnSearch.setVisibility(View.VISIBLE);
                }, throwable -> showState(R.string.acr_record_failed),
                        () -> showState(R.string.acr_no_result));
    }

    /**
     * Success, error and empty completion all end here, so the listen button is enabled again in
     * every case.
     */
    private void showState(int textId) {
        tvState.setText(textId);
        btnListen.setEnabled(true);
    }

    /** CLIP_SECONDS of 16-bit mono PCM from the microphone (shorter if the recorder stops early). */
    private short[] record() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The buffer size is in bytes: at least 44100 bytes, about half a second of 16-bit mono
        // audio, or the platform minimum if that is larger.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE));
        short[] clip = new short[SAMPLE_RATE * CLIP_SECONDS];
        int read = 0;
        try {
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            recorder.startRecording();
            while (read < clip.length) {
                // Reads at most a tenth of a second (4410 samples) at a time into the next free
                // slot. A zero or negative count ends recording early, and the clip keeps what was
                // read so far.
                int n = recorder.read(clip, read, Math.min(SAMPLE_RATE / 10, clip.length - read));
                if (n <= 0) break;
                read += n;
            }
            recorder.stop();
        } finally {
            // Released in finally so the microphone is freed even when initialization fails or a
            // read throws.
            recorder.release();
        }
        return Arrays.copyOf(clip, read);
    }
}
