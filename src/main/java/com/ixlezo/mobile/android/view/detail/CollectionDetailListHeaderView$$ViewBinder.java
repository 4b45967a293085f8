/*
 * Connects a CollectionDetailListHeaderView to its inflated layout. bind looks up each required
 * child by id and casts it into the matching field on the target. For the four action views it
 * also installs a click listener that calls back into the target, and unbind clears the same eight
 * fields. bind needs the target's layout to be present already, because ButterKnife's
 * required-view lookup throws for a missing id instead of leaving the field null.
 */
package com.ixlezo.mobile.android.view.detail;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

// ButterKnife finds this binder by its class name
public class CollectionDetailListHeaderView$$ViewBinder<T extends CollectionDetailListHeaderView> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        // The trailing string only names the field in the exception thrown when the id is missing
        // or the view cannot be cast to the field's type.
        target.mTitle = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
        target.mDescription = finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'mDescription'"), R.id.description, "field 'mDescription'");
        target.mCreators = finder.castView((View) finder.findRequiredView(source, R.id.creators, "field 'mCreators'"), R.id.creators, "field 'mCreators'");
        target.mFollowerCount = finder.castView((View) finder.findRequiredView(source, R.id.followers_count, "field 'mFollowerCount'"), R.id.followers_count, "field 'mFollowerCount'");
        // One lookup serves both the field and the click listener, so both end up on the same view
        // instance; the description names both so an error points at either use.
        View view = (View) finder.findRequiredView(source, R.id.action_follow, "field 'mFollowButton' and method 'followOrEditClick'");
        target.mFollowButton = finder.castView(view, R.id.action_follow, "field 'mFollowButton'");
        // DebouncingOnClickListener drops rapid repeat clicks, so one double tap does not run
        // followOrEditClick twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.followOrEditClick(p0);
            }
        });
        // The shared `view` variable must be reassigned before each setOnClickListener, or the
        // listener would land on the previous button.
        view = (View) finder.findRequiredView(source, R.id.add_button, "field 'mAddButton' and method 'onAddClick'");
        target.mAddButton = finder.castView(view, R.id.add_button, "field 'mAddButton'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onAddClick(p0);

            }
        });
        view = (View) finder.findRequiredView(source, R.id.action_share, "field 'mShareButton' and method 'onShareClick'");
        target.mShareButton = finder.castView(view, R.id.action_share, "field 'mShareButton'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onShareClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.action_map, "field 'mShowMapButton' and method 'onMapClick'");
        target.mShowMapButton = finder.castView(view, R.id.action_map, "field 'mShowMapButton'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onMapClick(p0);
            }
        });
    }

    /**
     * Only the fields are cleared; the listeners installed by bind stay on the views and still
     * reference the target.
     */
    @Override
    public void unbind(T target)
    {
        target.mTitle = null;
        target.mDescription = null;
        target.mCreators = null;
        target.mFollowerCount = null;
        target.mFollowButton = null;
        target.mAddButton = null;
        target.mShareButton = null;
        target.mShowMapButton = null;
    }
}
