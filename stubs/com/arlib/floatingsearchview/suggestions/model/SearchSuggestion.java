package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

/**
 * Stand-in for FloatingSearchView's SearchSuggestion (not served by any registry here): the type
 * a clicked suggestion is reported as. The app swaps in no suggestions, so it needs no members.
 */
public interface SearchSuggestion extends Parcelable {
}
