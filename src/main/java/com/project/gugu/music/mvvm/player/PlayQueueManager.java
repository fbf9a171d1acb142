package com.project.gugu.music.mvvm.player;

import android.widget.ImageView;

import com.project.gugu.music.R;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The play mode (0 list loop, 1 single loop, 2 shuffle; stored under "play_mode") and the order
 * the queue is walked in. Single loop repeats only on completion (the service does that); next and
 * previous still move through the list.
 */
public class PlayQueueManager {
    private static final int MODE_LIST_LOOP = 0;
    private static final int MODE_SHUFFLE = 2;

    private static final int[] MODE_ICONS = {
            R.mipmap.icon_list_loop, R.mipmap.icon_single_loop, R.mipmap.icon_random};
    private static final int[] MODE_NAMES = {
            R.string.play_mode_list_loop, R.string.play_mode_single_loop, R.string.play_mode_shuffle};

    private static PlayQueueManager sInstance;

    private int mPlayMode = -1;
    // Queue indexes in play order: 0..size-1, shuffled in shuffle mode.
    private final List<Integer> mOrderList = new ArrayList<>();

    public static synchronized PlayQueueManager getInstance() {
        if (sInstance == null) sInstance = new PlayQueueManager();
        return sInstance;
    }

    public int getPlayMode() {
        if (mPlayMode < 0) {
            mPlayMode = PrefsUtils.getInt(YYConstants.KEY_PLAYER_MODE, MODE_LIST_LOOP);
            if (mPlayMode < MODE_LIST_LOOP || mPlayMode > MODE_SHUFFLE) mPlayMode = MODE_LIST_LOOP;
        }
        return mPlayMode;
    }

    public void initOrderList(int size) {
        mOrderList.clear();
        for (int i = 0; i < size; i++) mOrderList.add(i);
        if (getPlayMode() == MODE_SHUFFLE) Collections.shuffle(mOrderList);
    }

    /** The position after current (-1: start of the order), or -1 for an empty queue. */
    public int getNextPosition(int size, int current) {
        return step(size, current, 1);
    }

    public int getPreviousPosition(int size, int current) {
        return step(size, current, -1);
    }

    private int step(int size, int current, int delta) {
        if (size <= 0) return -1;
        // The queue can grow or shrink without initOrderList (single items added to it).
        if (mOrderList.size() != size) initOrderList(size);
        int at = mOrderList.indexOf(current);
        if (at < 0) return mOrderList.get(delta > 0 ? 0 : size - 1);
        return mOrderList.get((at + delta + size) % size);
    }

    /**
     * Shows the current mode on icon; with change, first moves to the next mode and stores it.
     */
    public void updatePlayMode(ImageView icon, boolean change) {
        int mode = getPlayMode();
        if (change) {
            mode = (mode + 1) % MODE_ICONS.length;
            mPlayMode = mode;
            PrefsUtils.putInt(YYConstants.KEY_PLAYER_MODE, mode);
            initOrderList(mOrderList.size());
        }
        if (icon != null) {
            icon.setImageResource(MODE_ICONS[mode]);
            icon.setContentDescription(icon.getContext().getString(MODE_NAMES[mode]));
        }
    }
}
