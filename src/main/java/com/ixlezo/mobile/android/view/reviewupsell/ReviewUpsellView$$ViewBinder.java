/*
 * Fills ReviewUpsellView's title and two button fields from the inflated layout and routes button
 * clicks to onPositiveClick and onNegativeClick, under ButterKnife's ViewBinder contract.
 * findRequiredView fails with the given description text when an id is missing from the layout.
 * DebouncingOnClickListener suppresses clicks that arrive in quick succession, so one tap cannot
 * move the prompt through two states. unbind clears only the field references and leaves the click
 * listeners on the views.
 */
package com.ixlezo.mobile.android.view.reviewupsell;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class ReviewUpsellView$$ViewBinder<T extends ReviewUpsellView> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        target.mTitle = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
        // One lookup serves both the field and the click listener for each button.
        View view = (View) finder.findRequiredView(source, R.id.positive, "field 'mPositiveButton' and method 'onPositiveClick'");
        target.mPositiveButton = finder.castView(view, R.id.positive, "field 'mPositiveButton'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onPositiveClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.negative, "field 'mNegativeButton' and method 'onNegativeClick'");
        target.mNegativeButton = finder.castView(view, R.id.negative, "field 'mNegativeButton'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onNegativeClick(v);
            }
        });
    }

    @Override
    public void unbind(T target)
    {
        target.mTitle = null;
        target.mPositiveButton = null;
        target.mNegativeButton = null;
    }
}
