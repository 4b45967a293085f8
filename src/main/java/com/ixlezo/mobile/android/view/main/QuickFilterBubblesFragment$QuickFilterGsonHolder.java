/*
 * Holds the result of parsing a JSON object with Gson: the list of quick filter items, plus a
 * reference to the fragment that owns the holder.
 */
package com.ixlezo.mobile.android.view.main;

import com.ixlezo.mobile.android.view.quickfilter.QuickFilterItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuickFilterBubblesFragment$QuickFilterGsonHolder {
		/**
		 * If the JSON lacks this key, items stays null.
		 */
		@SerializedName("quick_filters")
		ArrayList<QuickFilterItem> items;

		// Owning fragment; kept out of the JSON mapping.
		final transient QuickFilterBubblesFragment fragment;

		public QuickFilterBubblesFragment$QuickFilterGsonHolder(QuickFilterBubblesFragment fragment) {
			this.fragment = fragment;
		}
	}
