package com.project.gugu.music.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.project.gugu.music.mvvm.ui.fragment.AudiosFragment;
import com.project.gugu.music.mvvm.ui.fragment.MineFragment;
import com.project.gugu.music.mvvm.ui.fragment.MyMusicFragment;
import com.project.gugu.music.mvvm.ui.fragment.SearchFragment;
import com.project.gugu.music.ui.fragment.DiscoveryFragment;

/**
 * MainActivity's five pages, in the order of its bottom navigation: 0 download, 1 my music,
 * 2 discovery, 3 search, 4 mine.
 */
public class MyFragmentViewPagerAdapter extends FragmentPagerAdapter {

    public MyFragmentViewPagerAdapter(FragmentManager fm) {
        // The fragments' lazy loading is driven by setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new AudiosFragment();
            case 1: return new MyMusicFragment();
            case 2: return new DiscoveryFragment();
            case 3: return new SearchFragment();
            default: return new MineFragment();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
