/*
 * Declares one action type that carries loaded search history as a SearchResult list.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.ListAction;
import com.ixlezo.mobile.android.model.SearchResult;

public class SearchHistoryActions {
    public static class Loaded extends ListAction<SearchResult> {
    }
}
