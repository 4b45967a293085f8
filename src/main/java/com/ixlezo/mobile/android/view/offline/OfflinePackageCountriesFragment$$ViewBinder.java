/*
 * Connects the fragment's four view fields to the inflated layout. bind looks each view up by id
 * in the source, casts it to the field's type and assigns it, and unbind clears the same fields;
 * bind must run before the fragment reads any of them.
 */
package com.ixlezo.mobile.android.view.offline;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.SectionFastScrollindicator;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class OfflinePackageCountriesFragment$$ViewBinder<T extends OfflinePackageCountriesFragment> implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is absent from the source, and the quoted field name
        // is used to describe that failure.
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mList'");
        target.mList = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mList'");
        view = finder.findRequiredView(source, R.id.offline_upsell, "field 'mOfflineUpsell'");
        target.mOfflineUpsell = view;
        view = finder.findRequiredView(source, R.id.fast_scroller, "field 'mFastScroller'");
        target.mFastScroller = (VerticalRecyclerViewFastScroller) finder.castView(view, R.id.fast_scroller, "field 'mFastScroller'");
        view = finder.findRequiredView(source, R.id.fast_scroller_section_title_indicator, "field 'mFastScrollIndicator'");
        target.mFastScrollIndicator = (SectionFastScrollindicator) finder.castView(view, R.id.fast_scroller_section_title_indicator, "field 'mFastScrollIndicator'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field that bind set, so none keeps pointing at a destroyed view hierarchy.
        target.mList = null;
        target.mOfflineUpsell = null;
        target.mFastScroller = null;
        target.mFastScrollIndicator = null;
    }

}
