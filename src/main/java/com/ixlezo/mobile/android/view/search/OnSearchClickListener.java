/*
 * Callback through which both pre-search cards hand a tapped search result to their owner.
 */
package com.ixlezo.mobile.android.view.search;

import com.ixlezo.mobile.android.model.SearchResult;

interface OnSearchClickListener {
    void onSearchClick(SearchResult searchResult);
}
