/*
 * Wires the three views OfflinePackageActivity needs into its fields through ButterKnife. bind
 * looks up each view by id, casts it to the field's type and assigns it. The quoted field name is
 * the label used in the error if a view is missing or has the wrong type. unbind clears the same
 * three fields.
 */
package com.ixlezo.mobile.android.view.offline;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.search.IxlezoSearchBar;

// View binding for OfflinePackageActivity.
public class OfflinePackageActivity$$ViewBinder<T extends OfflinePackageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null, so each field is non-null after bind
    // returns.
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = (TabLayout) finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.tab_content, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.tab_content, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mSearchBar = (IxlezoSearchBar) finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are dropped; the views themselves are left untouched.
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mSearchBar = null;
  }
}
