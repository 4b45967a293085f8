/*
 * Gson-mapped holder for a JSON "items" array of Filter, and unlike the comment and device
 * wrappers it has no success-result base.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Filter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FiltersRequest$FilterWrapper {

    @SerializedName("items")
    private List<Filter> mItems;

    public List<Filter> getData() {
        return this.mItems;
    }
}
