/*
 * Looks up each of six views in the source by resource id and stores it in the matching field of a
 * RouteInstructionsList, casting to TextView or RecyclerView where the field's type needs it. Each
 * lookup passes a label naming the target field. unbind sets the same six fields back to null.
 */
package com.ixlezo.mobile.android.view.directions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class RouteInstructionsList$$ViewBinder<T extends RouteInstructionsList> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mDistance = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_distance, "field 'mDistance'"), R.id.text_distance, "field 'mDistance'");
    target.mDuration = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_duration, "field 'mDuration'"), R.id.text_duration, "field 'mDuration'");
    target.mRoads = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_roads, "field 'mRoads'"), R.id.text_roads, "field 'mRoads'");
    // mDropShadow and mHeader are plain View fields, so they skip castView.
    target.mDropShadow = (View) finder.findRequiredView(source, R.id.drop_shadow, "field 'mDropShadow'");
    target.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    target.mHeader = (View) finder.findRequiredView(source, R.id.header, "field 'mHeader'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the references lets the target let go of its views; bind must run again before
    // these fields are used.
    target.mDistance = null;
    target.mDuration = null;
    target.mRoads = null;
    target.mDropShadow = null;
    target.mRecyclerView = null;
    target.mHeader = null;
  }
}
