/*
 * Runs online searches from the search box, the search button, a keyboard Enter, or a query passed
 * in the intent. Each non-blank query is trimmed, saved through SearchViewModel.addHistory, closes
 * the keyboard and goes to the result fragment: an existing SearchResultFMA is told the new query,
 * otherwise a new one is placed in the container.
 */
package com.project.gugu.music.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.SearchViewModel;
import com.project.gugu.music.ui.fragment.SearchResultFMA;

/**
 * Online song search: a search box over SearchResultFMA. NavigationHelper.openSearch may pass a
 * query in the extra "content", which is searched at once. Each search goes into the history.
 */
public class SearchActivity extends BaseAdActivity {

    private EditText mSearchBox;
    private SearchViewModel mSearchViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchViewModel = ViewModelFactory.obtainViewModel(this, SearchViewModel.class);
        mSearchBox = findViewById(R.id.et_search);
        mSearchBox.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter sends a key down and a key up; only the down searches, so one press
            // runs one search.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                search(mSearchBox.getText().toString());
                return true;
            }
            return false;
        });
        findViewById(R.id.tv_search_go).setOnClickListener(v -> search(mSearchBox.getText().toString()));

        String query = getIntent().getStringExtra("content");
        // Only on first creation, so a rotation neither repeats the search nor adds it to the
        // history again.
        if (savedInstanceState == null && !TextUtils.isEmpty(query)) {
            mSearchBox.setText(query);
            // Puts the caret after the passed query so the user can keep typing.
            mSearchBox.setSelection(query.length());
            search(query);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    private void search(String text) {
        String query = text.trim();
        // Blank input does nothing and stores no history entry.
        if (query.isEmpty()) return;
        mSearchViewModel.addHistory(query);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);

        Fragment current = getSupportFragmentManager().findFragmentById(R.id.search_result_container);
        // Reusing the shown fragment keeps one result list rather than stacking new ones.
        if (current instanceof SearchResultFMA) {
            ((SearchResultFMA) current).notifyDataSetChanged(query);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_result_container, SearchResultFMA.getInstance(query))
                    .commit();
        }
    }
}
