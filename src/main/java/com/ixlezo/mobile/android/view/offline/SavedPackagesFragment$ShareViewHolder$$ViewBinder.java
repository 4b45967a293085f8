/*
 * Looks up the close and share views of a share row by id, stores them on the holder's public
 * fields, and sets both fields back to null on unbind.
 */
package com.ixlezo.mobile.android.view.offline;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class SavedPackagesFragment$ShareViewHolder$$ViewBinder<T extends SavedPackagesFragment.ShareViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this field description if the row has no view with this id.
        view = finder.findRequiredView(source, R.id.close_button, "field 'closeButton'");
        target.closeButton = view;
        view = finder.findRequiredView(source, R.id.share_button, "field 'shareButton'");
        target.shareButton = view;
    }

    @Override public void unbind(T target) {
        target.closeButton = null;
        target.shareButton = null;
    }
}
