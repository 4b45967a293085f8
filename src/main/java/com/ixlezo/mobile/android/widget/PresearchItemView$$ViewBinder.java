/*
 * Connects PresearchItemView's icon and title fields to the views with ids presearchIcon and
 * presearchText. PresearchItemView.inflate reaches bind through ButterKnife.bind, and unbind sets
 * both fields back to null.
 */
package com.ixlezo.mobile.android.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class PresearchItemView$$ViewBinder<T extends PresearchItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, reporting the quoted field description, when the id is absent,
        // so the inflated layout must contain both views.
        view = finder.findRequiredView(source, R.id.presearchIcon, "field 'icon'");
        target.icon = finder.castView(view, R.id.presearchIcon, "field 'icon'");

        view = finder.findRequiredView(source, R.id.presearchText, "field 'title'");
        target.title = finder.castView(view, R.id.presearchText, "field 'title'");

    }

    @Override
    public void unbind(final T target) {
        target.icon = null;
        target.title = null;
    }
}
