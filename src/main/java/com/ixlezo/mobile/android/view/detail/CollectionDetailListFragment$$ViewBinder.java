/*
 * Binds the view fields of a CollectionDetailListFragment to views found by id in the given
 * source, and clears them again. ButterKnife.bind(this, view) in the fragment's onViewCreated uses
 * this binder. bind fills every field once the layout exists. unbind sets the same fields back to
 * null so the fragment keeps no references to those views.
 */
package com.ixlezo.mobile.android.view.detail;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class CollectionDetailListFragment$$ViewBinder<T extends CollectionDetailListFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The three plain View fields need no cast. The last string names the field in the error
        // raised when the id is missing from the layout, so a required view can never be left
        // null.
        target.mProgressBar = (View) finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        target.mStatusbarScrim = (View) finder.findRequiredView(source, R.id.statusbar_scrim, "field 'mStatusbarScrim'");
        target.mToolbarShadow = (View) finder.findRequiredView(source, R.id.toolbar_shadow, "field 'mToolbarShadow'");
        // castView converts the found view to the field's declared type, such as Toolbar or
        // AppBarLayout, and reuses the id and field name in the message if the types do not match.
        target.mToolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.mAppBarLayout = finder.castView((View) finder.findRequiredView(source, R.id.appbarlayout, "field 'mAppBarLayout'"), R.id.appbarlayout, "field 'mAppBarLayout'");
        target.mImageView = finder.castView((View) finder.findRequiredView(source, R.id.header_image, "field 'mImageView'"), R.id.header_image, "field 'mImageView'");
        target.mCollectionEditorsView = finder.castView((View) finder.findRequiredView(source, R.id.collection_editors_view, "field 'mCollectionEditorsView'"), R.id.collection_editors_view, "field 'mCollectionEditorsView'");
        target.mLockableMultiRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mLockableMultiRecyclerView'"), R.id.recycler_view, "field 'mLockableMultiRecyclerView'");
        target.mCollectionListHeader = finder.castView((View) finder.findRequiredView(source, R.id.collection_list_header, "field 'mCollectionListHeader'"), R.id.collection_list_header, "field 'mCollectionListHeader'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same nine fields that bind sets, so a field added to bind must also be
        // cleared here.
        target.mProgressBar = null;
        target.mStatusbarScrim = null;
        target.mToolbarShadow = null;
        target.mToolbar = null;
        target.mAppBarLayout = null;
        target.mImageView = null;
        target.mCollectionEditorsView = null;
        target.mLockableMultiRecyclerView = null;
        target.mCollectionListHeader = null;
    }
}
