/*
 * Binds the autocomplete view's drop-shadow and list fields to the required child views found by
 * id in the source, and sets both fields back to null on unbind. If a view is missing,
 * findRequiredView fails and names the quoted field in its message.
 */
package com.ixlezo.mobile.android.view.directions;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class DirectionsAutocompleteView$$ViewBinder<T extends DirectionsAutocompleteView> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.drop_shadow, "field 'mDropShadow'");
        target.mDropShadow = view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    }

    @Override public void unbind(T target) {
        target.mDropShadow = null;
        target.mRecyclerView = null;
    }
}
