/*
 * Declares one callback that receives the quick filter item chosen.
 */
package com.ixlezo.mobile.android.view.main;

import com.ixlezo.mobile.android.view.quickfilter.QuickFilterItem;

public interface QuickFilterBubblesFragment$Listener {
		void onFilterSelected(QuickFilterItem item);
	}
