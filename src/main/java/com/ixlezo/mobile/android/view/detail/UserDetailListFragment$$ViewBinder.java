/*
 * Connects UserDetailListFragment's view fields to the views of its inflated layout, then lets go
 * of them again. bind looks up each view by id in the source and casts it where the field has a
 * more specific type than View. unbind sets the same eleven fields back to null, so the fragment
 * keeps no views once its layout is gone.
 */
package com.ixlezo.mobile.android.view.detail;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

/**
 * T is bounded by UserDetailListFragment, so a subclass of the fragment can use this binder too.
 */
public class UserDetailListFragment$$ViewBinder<T extends UserDetailListFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Every lookup is required, so a layout without this id makes the finder fail, and the
		// quoted text names the field in its error message.
		view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
		// castView turns the plain View into the field's declared type, here a Toolbar.
		target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
		// Fields declared as plain View need no cast and are assigned straight from the lookup.
		target.mStatusbarScrim = finder.findRequiredView(source, R.id.statusbar_scrim, "field 'mStatusbarScrim'");
		target.mToolbarShadow = finder.findRequiredView(source, R.id.toolbar_shadow, "field 'mToolbarShadow'");
		view = finder.findRequiredView(source, R.id.collapsing_layout, "field 'mCollapsableToolbarLayout'");
		target.mCollapsableToolbarLayout = finder.castView(view, R.id.collapsing_layout, "field 'mCollapsableToolbarLayout'");
		view = finder.findRequiredView(source, R.id.appbarlayout, "field 'mAppBarLayout'");
		target.mAppBarLayout = finder.castView(view, R.id.appbarlayout, "field 'mAppBarLayout'");
		view = finder.findRequiredView(source, R.id.recycler_view, "field 'mLockableMultiRecyclerView'");
		target.mLockableMultiRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mLockableMultiRecyclerView'");
		view = finder.findRequiredView(source, R.id.user_detail_header, "field 'mHeaderView'");
		target.mHeaderView = finder.castView(view, R.id.user_detail_header, "field 'mHeaderView'");
		view = finder.findRequiredView(source, R.id.user_list_header, "field 'mUserDetailListHeaderView'");
		target.mUserDetailListHeaderView = finder.castView(view, R.id.user_list_header, "field 'mUserDetailListHeaderView'");
		view = finder.findRequiredView(source, R.id.add_button, "field 'mFloatingActionButton'");
		target.mFloatingActionButton = finder.castView(view, R.id.add_button, "field 'mFloatingActionButton'");
		target.mLoadingView = finder.findRequiredView(source, R.id.loader, "field 'mLoadingView'");
		target.mEmptyView = finder.findRequiredView(source, R.id.list_empty_layout, "field 'mEmptyView'");
	}

	@Override
	public void unbind(final T target) {
		// Clears exactly the fields that bind set, so no view stays reachable from the fragment
		// after its view is torn down.
		target.mToolbar = null;
		target.mStatusbarScrim = null;
		target.mToolbarShadow = null;
		target.mCollapsableToolbarLayout = null;
		target.mAppBarLayout = null;
		target.mLockableMultiRecyclerView = null;
		target.mHeaderView = null;
		target.mUserDetailListHeaderView = null;
		target.mFloatingActionButton = null;
		target.mLoadingView = null;
		target.mEmptyView = null;
	}
}
