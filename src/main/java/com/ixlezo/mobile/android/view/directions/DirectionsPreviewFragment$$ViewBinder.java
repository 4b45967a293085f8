/*
 * Binds the preview fragment's four view fields to views found under a source view, and clears
 * them again. bind looks up each id as a required view and casts the pager and the two image
 * buttons to their field types. unbind nulls all four fields so the fragment keeps no views after
 * its own view is gone.
 */
package com.ixlezo.mobile.android.view.directions;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class DirectionsPreviewFragment$$ViewBinder<T extends com.ixlezo.mobile.android.view.directions.DirectionsPreviewFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      // The quoted field name passed with each lookup is used in the error ButterKnife raises when
      // the id is missing or the view has the wrong type.
      target.mInstructionsViewPager = (android.support.v4.view.ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.directions_viewpager, "field 'mInstructionsViewPager'"), R.id.directions_viewpager, "field 'mInstructionsViewPager'");
      target.mPrevious = (android.widget.ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.previous, "field 'mPrevious'"), R.id.previous, "field 'mPrevious'");
      target.mNext = (android.widget.ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.next, "field 'mNext'"), R.id.next, "field 'mNext'");
      // The buttons container is a plain View field, so only the required-view lookup is needed
      // and no cast.
      target.mButtonsContainer = (View) finder.findRequiredView(source, R.id.buttons_container, "field 'mButtonsContainer'");
    }

    @Override
    public void unbind(T target) {
      // Called from ButterKnife.unbind in the fragment's onDestroyView.
      target.mInstructionsViewPager = null;
      target.mPrevious = null;
      target.mNext = null;
      target.mButtonsContainer = null;
    }
}
