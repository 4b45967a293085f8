package com.ixlezo.mobile.android.dialog;

import com.ixlezo.mobile.android.model.SearchSuggestion;

public interface SearchDidYouMeanDialog$OnItemClickListener {
    /**
     * Receives the tapped row's suggestion. The dialog then dismisses itself.
     */
    void onItemClick(SearchSuggestion suggestion);
}
