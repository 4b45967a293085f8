/*
 * Connects the activity's annotated view fields to the inflated layout. For each id, `bind` finds
 * the view in the source and casts it to the field's type. If a required view is missing, the
 * finder's error names the field from the description string. The spinner also gets a touch
 * listener that passes every event to the activity's `onTouch`. `unbind` clears the same seven
 * fields.
 */
package com.ixlezo.mobile.android.view.quickfilter;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.widget.TouchForwardFrameLayout;

public class QuickFilterActivity$$ViewBinder<T extends QuickFilterActivity> implements ButterKnife.ViewBinder<T>
{
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
        target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
        view = finder.findRequiredView(source, R.id.filter_title, "field 'mFilterTitle'");
        target.mFilterTitle = finder.castView(view, R.id.filter_title, "field 'mFilterTitle'");
        view = finder.findRequiredView(source, R.id.mapcontainer, "field 'mMapContainer'");
        target.mMapContainer = finder.castView(view, R.id.mapcontainer, "field 'mMapContainer'");
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        // The field is declared as a plain View, so the result is assigned directly without a
        // cast.
        view = finder.findRequiredView(source, R.id.bottomsheet_container, "field 'mBottomSheetContainer'");
        target.mBottomSheetContainer = view;
        view = finder.findRequiredView(source, R.id.touch_forward_view, "field 'mTouchForwardView'");
        target.mTouchForwardView = finder.castView(view, R.id.touch_forward_view, "field 'mTouchForwardView'");
        // One lookup serves both the field and the touch handler, so the description names both.
        view = finder.findRequiredView(source, R.id.spinner_primary_filter, "field 'mSpinner' and method 'onTouch'");
        target.mSpinner = finder.castView(view, R.id.spinner_primary_filter, "field 'mSpinner'");
        // `onTouch` returns false, which leaves the event unconsumed, so the spinner still handles
        // the tap and opens.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(
                View v,
                MotionEvent event
            ) {
                return target.onTouch(v, event);
            }
        });
    }

    /**
     * Only the fields are cleared; the touch listener set in `bind` stays on the spinner view.
     */
    @Override public void unbind(T target) {
        target.mTabLayout = null;
        target.mFilterTitle = null;
        target.mMapContainer = null;
        target.mViewPager = null;
        target.mBottomSheetContainer = null;
        target.mTouchForwardView = null;
        target.mSpinner = null;
    }
}
