package com.project.gugu.music.mvvm.ui.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistAppendDialog;
import com.project.gugu.music.mvvm.viewmodel.BaseListViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base of the screens that list the songs of the playlist passed in the intent
 * (YYConstants.EXTRA_PLAYLIST_INFO): playing a row, adding a song to another playlist, removing it
 * from this one, and the rows' swipe menus.
 */
public abstract class BasePlaylistActivity<VM extends BaseListViewModel> extends BaseAdActivity {

    /** The activity-scoped view model whose rows the list shows. */
    public abstract VM obtainViewModel(FragmentActivity activity);

    protected PlaylistEntity getPlaylistEntity() {
        return getIntent().getParcelableExtra(YYConstants.EXTRA_PLAYLIST_INFO);
    }

    /**
     * Plays the list's songs from the tapped one: from their files when the tapped song has one,
     * else on the video player.
     */
    protected void playVideo(int adapterPosition) {
        VM viewModel = obtainViewModel(this);
        MusicEntity item = viewModel.getItemAtIndex(adapterPosition);
        ArrayList<MusicEntity> playQueue = viewModel.getPlayQueue();
        int index = playQueue.indexOf(item);
        if (item == null || index < 0) return;
        PlaylistEntity playlist = getPlaylistEntity();
        String from = playlist != null ? playlist.getPlaylist_id() : TAG;
        if (!TextUtils.isEmpty(item.getFilePath())) {
            NavigationHelper.playVideosLocal(this, playQueue, index, from);
        } else {
            NavigationHelper.playVideos(this, playQueue, index, from);
        }
    }

    protected void showAppendToPlaylistDialog(MusicEntity item) {
        if (item == null) return;
        PlaylistAppendDialog.fromStream(item).show(getSupportFragmentManager(), TAG);
    }

    /** Asks, then removes the song from this playlist (its files stay). */
    protected void deletePlaylistItem(MusicEntity item) {
        if (item == null) return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_delete_from_playlist)
                .setMessage(item.getTitle())
                .setPositiveButton(R.string.menu_delete, (dialog, which) -> removeFromPlaylist(item))
                .setNegativeButton(R.string.create_cancel, null)
                .show();
    }

    private void removeFromPlaylist(MusicEntity item) {
        PlaylistEntity playlist = getPlaylistEntity();
        VM viewModel = obtainViewModel(this);
        (playlist != null
                ? viewModel.getDataRepo().deletePlaylistItems(playlist, Collections.singletonList(item))
                : viewModel.getDataRepo().deletePlaylistItem(item, null))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(() -> {}, Throwable::printStackTrace);
    }

    /**
     * Right menus in the order add, [delete], [download when the app allows downloads]; rows of
     * view types 3 and 4 get none.
     */
    protected SwipeMenuCreator getMenuCreator(boolean showDelete, boolean showDownload) {
        return (leftMenu, rightMenu, viewType) -> {
            if (viewType == YYConstants.MUSIC_TYPE_FREEAUDIO || viewType == 4) return;
            rightMenu.addMenuItem(menuItem(R.string.menu_add, R.mipmap.icon_menu_add));
            if (showDelete) {
                rightMenu.addMenuItem(menuItem(R.string.menu_delete, R.mipmap.icon_cancel));
            }
            if (showDownload && AppConfig.getInstance().isDownloadable()) {
                rightMenu.addMenuItem(menuItem(R.string.menu_download, R.mipmap.icon_menu_download));
            }
        };
    }

    private SwipeMenuItem menuItem(int textId, int imageId) {
        SwipeMenuItem item = new SwipeMenuItem(this)
                .setText(getString(textId))
                .setImage(imageId)
                .setTextColor(Color.GRAY)
                .setTextSize(10)
                .setWidth(getResources().getDimensionPixelSize(R.dimen.x180))
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        item.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        return item;
    }
}
