/*
 * Builds only a back button and a one-line field in code; the library's suggestion list, menu and
 * left-action modes are absent, so onSuggestionClicked is never called here.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * Stand-in for FloatingSearchView (not served by any registry here): a search bar built in code, a
 * home (back) button and a one-line text field. It reports each text change, the keyboard's search
 * action, home clicks and the field's focus to the listeners the app sets.
 */
public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    private final EditText input;
    private OnQueryChangeListener queryChangeListener;
    private OnHomeActionClickListener homeActionClickListener;
    private OnFocusChangeListener focusChangeListener;
    private OnSearchListener searchListener;
    private String oldQuery = "";

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageButton home = new ImageButton(context);
        home.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        home.setBackgroundColor(0);
        home.setContentDescription("Back");
        home.setOnClickListener(v -> {
            if (homeActionClickListener != null) homeActionClickListener.onHomeClicked();
        });
        addView(home, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setSingleLine(true);
        // The hint is fixed, and the view's own search attributes in attrs are never read, unlike
        // the library, which styles the view from them.
        input.setHint(android.R.string.search_go);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (newQuery.equals(oldQuery)) return;
                String previous = oldQuery;
                oldQuery = newQuery;
                if (queryChangeListener != null) queryChangeListener.onSearchTextChanged(previous, newQuery);
            }
        });
        input.setOnEditorActionListener((v, actionId, event) -> {
            boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN);
            if (search && searchListener != null) searchListener.onSearchAction(input.getText().toString());
            return search;
        });
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (focusChangeListener == null) return;
            if (hasFocus) focusChangeListener.onFocus();
            else focusChangeListener.onFocusCleared();
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Focuses the text field and opens the keyboard, or clears focus and closes it. */
    public void setSearchFocused(boolean focused) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused) {
            input.requestFocus();
            if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        } else {
            input.clearFocus();
            if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        this.queryChangeListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        this.homeActionClickListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
        if (listener != null && input.hasFocus()) listener.onFocus();
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }
}
