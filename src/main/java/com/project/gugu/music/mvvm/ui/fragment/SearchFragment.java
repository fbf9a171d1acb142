/*
 * Builds two chip groups from a search view model scoped to the activity: hot keywords as they
 * arrive, and the history converted into its query strings. Both streams are observed before
 * loadHotKeywords is called, so the first result lands on this view. The clear button asks the
 * view model to empty the history, and an empty history hides its title.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.SearchViewModel;
import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;
import com.project.gugu.music.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's search tab: hot keywords and the search history; a tap on either searches it
 * in SearchActivity (the toolbar's search bar opens it empty).
 */
public class SearchFragment extends Fragment {

    private SearchViewModel mViewModel;
    private ChipGroup mHotKeywords;
    private ChipGroup mHistory;
    private View mHistoryTitle;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHotKeywords = view.findViewById(R.id.hot_keywords);
        mHistory = view.findViewById(R.id.search_history);
        mHistoryTitle = view.findViewById(R.id.history_title);

        mViewModel = ViewModelFactory.obtainViewModel(requireActivity(), SearchViewModel.class);
        view.findViewById(R.id.tv_clear_history).setOnClickListener(v -> mViewModel.clearHistory());

        mViewModel.getHotKeywords().observe(getViewLifecycleOwner(), keywords -> fill(mHotKeywords, keywords));
        mViewModel.getSearchHistory().observe(getViewLifecycleOwner(), entries -> {
            List<String> queries = new ArrayList<>();
            // A null history is treated as empty.
            if (entries != null) {
                for (SearchHistoryEntry entry : entries) queries.add(entry.getQuery());
            }
            fill(mHistory, queries);
            mHistoryTitle.setVisibility(queries.isEmpty() ? View.GONE : View.VISIBLE);
        });
        // Called on every view creation, so each time the tab's view is rebuilt the keywords are
        // requested again.
        mViewModel.loadHotKeywords();
    }

    private void fill(ChipGroup group, List<String> words) {
        // Old chips are removed first, so each update replaces the whole group; a null list leaves
        // the group empty.
        group.removeAllViews();
        if (words == null) return;
        for (String word : words) {
            Chip chip = new Chip(group.getContext());
            chip.setText(word);
            // Each chip captures its own word, and a repeated word produces a repeated chip.
            chip.setOnClickListener(v -> NavigationHelper.openSearch(getContext(), word));
            group.addView(chip);
        }
    }
}
