/*
 * Holds the editing screen's own copy of one playlist's songs. setPlaylist loads that copy once
 * from the database and then stops listening, so moves change only the copy until saveOrder writes
 * the whole order. Selection is a separate identity set over the copy's objects, with its size
 * published for the toolbar. deleteSelected removes the selected songs from the database and, on
 * success, from the copy. setPlaylist must be called before the other methods have anything to act
 * on.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Sorting and bulk editing of one playlist: a working copy of its songs that the user reorders
 * and selects from; the order is stored on save, selected songs are removed at once.
 */
public class PlaylistEditViewModel extends BaseViewModel {

    private PlaylistEntity mPlaylist;
    private LiveData<List<MusicEntity>> mSource;
    private final MutableLiveData<List<MusicEntity>> mItems = new MutableLiveData<>();
    /**
     * The set compares objects by identity, not equals. Each row of the working copy is selected
     * on its own, and objects from any other load would never match.
     */
    private final Set<MusicEntity> mSelected = Collections.newSetFromMap(new IdentityHashMap<>());
    private final MutableLiveData<Integer> mSelectedCount = new MutableLiveData<>(0);
    private final MutableLiveData<Event<Boolean>> mFinishEvent = new MutableLiveData<>();

    /** Takes the songs once: later database changes would undo the user's unsaved order. */
    private final Observer<List<MusicEntity>> mFirstLoad = new Observer<List<MusicEntity>>() {
        @Override
        public void onChanged(List<MusicEntity> items) {
            // A null value leaves the observer attached, so loading continues until the first real
            // list arrives.
            if (items == null) return;
            // The observer detaches before the copy is set, so no later database emission can
            // overwrite a reordered list.
            mSource.removeObserver(this);
            // A copy, so move edits a list that the database LiveData does not own.
            mItems.setValue(new ArrayList<>(items));
        }
    };

    public PlaylistEditViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    public void setPlaylist(PlaylistEntity playlist) {
        // Only the first non-null playlist is used; later calls are ignored.
        if (mPlaylist != null || playlist == null) return;
        mPlaylist = playlist;
        mSource = mDataRepository.getPlaylistItems(playlist.getId());
        mSource.observeForever(mFirstLoad);
    }

    public LiveData<List<MusicEntity>> getItems() {
        return mItems;
    }

    public LiveData<Integer> getSelectedCount() {
        return mSelectedCount;
    }

    public LiveData<Event<Boolean>> getFinishEvent() {
        return mFinishEvent;
    }

    public boolean isSelected(MusicEntity item) {
        return mSelected.contains(item);
    }

    public void toggleSelected(MusicEntity item) {
        // remove returns false when the song was not selected, so one call covers both directions
        // of the toggle.
        if (!mSelected.remove(item)) mSelected.add(item);
        mSelectedCount.setValue(mSelected.size());
    }

    /** Selects every song, or none when all were selected. */
    public void toggleSelectAll() {
        List<MusicEntity> items = mItems.getValue();
        if (items == null) return;
        // Comparing sizes decides the toggle. With 5 songs and 5 selected, everything is cleared;
        // with 3 of 5 selected, all are added, giving 5.
        if (mSelected.size() == items.size()) {
            mSelected.clear();
        } else {
            mSelected.addAll(items);
        }
        mSelectedCount.setValue(mSelected.size());
    }

    /** The working list is changed in place; the adapter shows the move itself. */
    public void move(int from, int to) {
        List<MusicEntity> items = mItems.getValue();
        // Both indexes must fall inside the current list. to refers to the list after removal; for
        // [A, B, C], move(0, 2) removes A to give [B, C], then inserts it at 2 to give [B, C, A].
        if (items == null || from < 0 || to < 0 || from >= items.size() || to >= items.size()) return;
        // No setValue: observers are not told, because the adapter has already shown the move.
        items.add(to, items.remove(from));
    }

    /** The selected songs in list order. */
    public ArrayList<MusicEntity> getSelectedItems() {
        ArrayList<MusicEntity> selected = new ArrayList<>();
        if (mItems.getValue() != null) {
            for (MusicEntity item : mItems.getValue()) {
                if (mSelected.contains(item)) selected.add(item);
            }
        }
        return selected;
    }

    public void deleteSelected() {
        // Built from the working copy in list order, so the database call receives the songs in
        // the order the user sees them.
        List<MusicEntity> selected = getSelectedItems();
        if (selected.isEmpty() || mPlaylist == null) return;
        mDataRepository.deletePlaylistItems(mPlaylist, selected)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> {
                    // The copy is non-null here because the selection could only be built from it.
                    // The rebuilt list is a new object, so observers of mItems see the change.
                    List<MusicEntity> items = new ArrayList<>(mItems.getValue());
                    items.removeAll(selected);
                    mSelected.clear();
                    mSelectedCount.setValue(0);
                    mItems.setValue(items);
                }, error -> showToastMessage(R.string.toast_operation_failed));
    }

    /** Stores the current order and closes the screen. */
    public void saveOrder() {
        List<MusicEntity> items = mItems.getValue();
        // With nothing loaded or no playlist, there is nothing to store, and the screen still
        // closes.
        if (items == null || mPlaylist == null) {
            mFinishEvent.setValue(new Event<>(true));
            return;
        }
        // The whole working list is written, so its positions become the stored order. A failure
        // keeps the screen open with a toast.
        mDataRepository.updatePlaylistItems(mPlaylist.getId(), items)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(ids -> mFinishEvent.setValue(new Event<>(true)),
                        error -> showToastMessage(R.string.toast_operation_failed));
    }

    @Override
    protected void onCleared() {
        // If the first load never arrived, the forever observer is still attached, and it would
        // otherwise keep this view model reachable from the source.
        if (mSource != null) mSource.removeObserver(mFirstLoad);
        super.onCleared();
    }
}
