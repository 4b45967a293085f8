/*
 * Finds the content_container view, casts it to the type of the target's mContentContainer field
 * and stores it there; unbind sets that field back to null.
 */
package com.ixlezo.mobile.android.view.offline;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class TopOfflineCitiesView$$ViewBinder<T extends TopOfflineCitiesView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.content_container, "field 'mContentContainer'");
        target.mContentContainer = finder.castView(view, R.id.content_container, "field 'mContentContainer'");
    }

    @Override public void unbind(T target) {
        target.mContentContainer = null;
    }
}
