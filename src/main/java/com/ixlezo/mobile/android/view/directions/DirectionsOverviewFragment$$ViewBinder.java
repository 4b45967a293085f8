/*
 * Wires a DirectionsOverviewFragment to its inflated layout. bind looks up each view by id and
 * assigns it to the matching field of the target. It also attaches click handlers that call
 * fromClicked and toClicked, and reads two colors and two hint strings from the context's
 * resources. unbind nulls the eight view fields again, so the fragment may use them only between
 * the two calls.
 */
package com.ixlezo.mobile.android.view.directions;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.TouchForwardFrameLayout;

public class DirectionsOverviewFragment$$ViewBinder<T extends DirectionsOverviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted description names
    // the field in that failure. The plain View fields need no cast.
    view = finder.findRequiredView(source, R.id.no_route_container, "field 'mNoRouteView'");
    target.mNoRouteView = view;
    view = finder.findRequiredView(source, R.id.directions_swap_entries, "field 'mSwap'");
    target.mSwap = view;
    view = finder.findRequiredView(source, R.id.header, "field 'mHeaderContainer'");
    target.mHeaderContainer = view;
    view = finder.findRequiredView(source, R.id.directions_from_field, "field 'mFromField'");
    // castView converts the found view to the field's declared type, here TextView, and reports
    // the same description if the view is not of that type.
    target.mFromField = finder.castView(view, R.id.directions_from_field, "field 'mFromField'");
    view = finder.findRequiredView(source, R.id.directions_to_field, "field 'mToField'");
    target.mToField = finder.castView(view, R.id.directions_to_field, "field 'mToField'");
    view = finder.findRequiredView(source, R.id.instruction_list, "field 'mInstructionList'");
    target.mInstructionList = finder.castView(view, R.id.instruction_list, "field 'mInstructionList'");
    view = finder.findRequiredView(source, R.id.touch_forward_view, "field 'mTouchForwardView'");
    target.mTouchForwardView = finder.castView(view, R.id.touch_forward_view, "field 'mTouchForwardView'");
    view = finder.findRequiredView(source, R.id.tab_bar, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_bar, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.directions_from_entrypoint, "method 'fromClicked'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
    // open the from search twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.fromClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.directions_to_entrypoint, "method 'toClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.toClicked(clicked);
      }
    });

    // Colors and strings are resolved once per bind. unbind leaves these four values in place
    // because they hold no view references.
    Resources res = finder.getContext(source).getResources();
    target.mEntryActiveColor = res.getColor(R.color.white);
    target.mEntryPassiveColor = res.getColor(R.color.white_translucent);
    target.mFromEntryHint = res.getString(R.string.directions_from_entry_hint);
    target.mToEntryHint = res.getString(R.string.directions_to_entry_hint);
  }

  @Override public void unbind(T target) {
    target.mNoRouteView = null;
    target.mSwap = null;
    target.mHeaderContainer = null;
    target.mFromField = null;
    target.mToField = null;
    target.mInstructionList = null;
    target.mTouchForwardView = null;
    target.mTabLayout = null;
  }
}
