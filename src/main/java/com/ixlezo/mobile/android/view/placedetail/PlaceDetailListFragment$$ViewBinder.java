/*
 * Wires the fragment's five bound fields to views inside an inflated layout and lets go of them
 * again. bind looks up each id under source and fails with the quoted field description if the
 * view is absent, casting only where the field is narrower than View; unbind nulls the same five
 * fields so the fragment keeps no view references after its view is gone.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class PlaceDetailListFragment$$ViewBinder<T extends PlaceDetailListFragment> implements ButterKnife.ViewBinder<T>
{

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.appbarlayout, "field 'mAppBarLayout'");
		target.mAppBarLayout = finder.castView(view, R.id.appbarlayout, "field 'mAppBarLayout'");
		view = finder.findRequiredView(source, R.id.drop_shadow, "field 'mDropShadow'");
		// The drop shadow and scrim are plain View fields, so the found view is assigned without a
		// cast.
		target.mDropShadow = view;
		view = finder.findRequiredView(source, R.id.statusbar_scrim, "field 'mStatusbarScrim'");
		target.mStatusbarScrim = view;
		view = finder.findRequiredView(source, R.id.place_detail_header, "field 'mHeaderView'");
		target.mHeaderView = finder.castView(view, R.id.place_detail_header, "field 'mHeaderView'");
		view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
		target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
	}

	@Override
	public void unbind(T target)
	{
		target.mAppBarLayout = null;
		target.mDropShadow = null;
		target.mStatusbarScrim = null;
		target.mHeaderView = null;
		target.mRecyclerView = null;
	}

}
