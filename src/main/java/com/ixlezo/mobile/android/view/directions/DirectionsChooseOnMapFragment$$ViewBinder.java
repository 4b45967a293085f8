/*
 * Binds the choose-on-map fragment's pin field to the required view with the pin id, and sets it
 * back to null on unbind.
 */
package com.ixlezo.mobile.android.view.directions;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class DirectionsChooseOnMapFragment$$ViewBinder<T extends DirectionsChooseOnMapFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pin_view, "field 'mPin'");
        target.mPin = view;
    }

    @Override public void unbind(T target) {
        target.mPin = null;
    }
}
