/*
 * Searches the songs of a playlist passed through the intent and lists the matches with swipe
 * actions. Typing or submitting in the search view sets the query on LocalSearchViewModel. The
 * query observer then runs the search, and the items observer pushes the results into the adapter,
 * so the view model holds both the query and the result list. An empty search runs once before the
 * observers are attached.
 */
package com.project.gugu.music.mvvm.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.LocalSearchViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.utils.YYConstants;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class LocalSearchActivity extends BasePlaylistActivity<LocalSearchViewModel> {

    @BindView(R.id.floating_search_view)
    FloatingSearchView searchView;
    @BindView(R.id.results_panel)
    LinearLayout       results_panel;
    @BindView(R.id.recycler_view)
    SwipeMenuRecyclerView mRecyclerView;
    protected BasePlaylistAdapter mAdapter;

    protected LocalSearchViewModel mViewModel;

    protected @Override
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills searchView, results_panel and mRecyclerView through the generated binding; every
        // later use of those fields depends on this call coming first.
        ButterKnife.bind(this);

        // Uses the same ViewModelFactory call that obtainViewModel makes.
        mViewModel = ViewModelFactory.obtainViewModel(this, LocalSearchViewModel.class);
        PlaylistEntity playlistEntity = getIntent().getParcelableExtra(YYConstants.EXTRA_PLAYLIST_INFO);
        if (playlistEntity != null) {
            mViewModel.setPlaylistEntity(playlistEntity);
        }

        searchView.setSearchFocused(true);

        // Each keystroke sets the query, and the query observer in onSubscribe then runs the
        // search.
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> mViewModel.setQuery(newQuery));
        searchView.setOnHomeActionClickListener(() -> {
            Log.d(TAG, "onHomeClicked");
            finish();
        });
        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // The results panel is shown on focus and never hidden here, since clearing focus
                // does nothing.
                results_panel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFocusCleared() {
            }
        });
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
            }

            @Override
            public void onSearchAction(String currentQuery) {
                mViewModel.setQuery(currentQuery);
            }
        });

        mRecyclerView.setSwipeMenuCreator(getMenuCreator(true, false));
        mRecyclerView.setSwipeMenuItemClickListener(menuBridge -> {
            // Closes the menu before acting. Only the right-side menu is handled: button 0 offers
            // to append the item to a playlist and button 1 deletes it, while any other button or
            // direction is ignored.
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();

            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                int adapterPosition = menuBridge.getAdapterPosition();
                // The item is taken from the view model's list by adapter position, so that list
                // must match what the adapter shows.
                MusicEntity item = mViewModel.getItemAtIndex(adapterPosition);
                switch (menuBridge.getPosition()) {
                    case 0: {
                        showAppendToPlaylistDialog(item);
                    }
                    break;

                    case 1: {
                        deletePlaylistItem(item);
                    }
                    break;
                }
            }
        });
        mAdapter = new BasePlaylistAdapter(this, this);
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
                @Override
                public void onItemClicked(BaseListAdapter adapter, int position) {
                    playVideo(position);
                }

                @Override
                public void onDownloadClicked(int position) {
                }

                @Override
                public void onMoreMenuClicked(int position) {
                    // The more button opens the same right swipe menu whose buttons the listener
                    // above handles.
                    mRecyclerView.smoothOpenRightMenu(position);
                }
            });
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // Search special
        mViewModel.search("");

        // Observers are attached after the initial empty search, so its results reach the adapter
        // through the items observer.
        onSubscribe();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_search;
    }

    @Override
    public LocalSearchViewModel obtainViewModel(FragmentActivity activity) {
        return ViewModelFactory.obtainViewModel(this, LocalSearchViewModel.class);
    }

    private void onSubscribe() {
        // Every query value triggers a search, and every new item list replaces the adapter
        // contents.
        mViewModel.getQuery().observe(this, query -> mViewModel.search(query));
        mViewModel.getItems().observe(this, items -> mAdapter.setItems(items));
    }
}
