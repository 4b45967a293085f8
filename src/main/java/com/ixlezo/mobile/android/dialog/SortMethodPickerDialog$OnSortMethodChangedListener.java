package com.ixlezo.mobile.android.dialog;

import com.ixlezo.mobile.android.util.SearchFilterOptions$SortMethod;

public interface SortMethodPickerDialog$OnSortMethodChangedListener {
    /**
     * Called with the chosen method just before the picker dismisses itself.
     */
    public void onSortMethodChanged(SearchFilterOptions$SortMethod sortMethod);
}
