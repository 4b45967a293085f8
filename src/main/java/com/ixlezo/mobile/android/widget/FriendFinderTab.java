/*
 * Friend-finder tab that shows a blue icon when selected and a grey one otherwise, choosing the
 * icon set by tab kind. The kind comes from an Integer view tag mapped through
 * FriendFinderFragment.Tab.fromId, and the icon view is looked up after inflation. setSelected
 * needs both to be set before it runs.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.housekeeping.FriendFinderFragment;

public class FriendFinderTab extends RelativeLayout {
    private FriendFinderFragment.Tab mTab;
    private boolean mSelected;
    private ImageView mIcon;

    private View.OnClickListener mProxyClickListener;

    public FriendFinderTab(Context context) {
        super(context);
    }

    public FriendFinderTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendFinderTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Only an Integer tag picks the tab; other tags are stored but leave the tab unchanged.
        if (tag instanceof Integer) {
            setTab(FriendFinderFragment.Tab.fromId((int) tag));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain an ImageView with id icon, or setSelected fails.
        mIcon = (ImageView) findViewById(R.id.icon);
    }

    /**
     * Re-applies the stored selection so the icon matches the new tab at once.
     */
    private void setTab(FriendFinderFragment.Tab tab) {
        mTab = tab;
        setSelected(mSelected);
    }

    @Override
    public void setSelected(boolean selected) {
        // Does not call super, so only the icon changes. mTab must already be set, because a
        // switch on a null enum throws NullPointerException.
        mSelected = selected;
        if (selected) {
            switch (mTab) {
                case IXLEZO:
                    mIcon.setImageResource(R.drawable.icon_friend_finder_tab_featured_blue);
                    break;
                case FACEBOOK:
                    mIcon.setImageResource(R.drawable.icon_friend_finder_tab_facebook_blue);
                    break;
                case GOOGLE:
                    mIcon.setImageResource(R.drawable.icon_friend_finder_tab_google_blue);
                    break;
                case CONTACTS:
                    mIcon.setImageResource(R.drawable.icon_friend_finder_tab_contact_blue);
                    break;
            }
        } else {
            switch (mTab) {
                case IXLEZO:
                    mIcon.setImageResource(R.drawable.icon_friend_finder_tab_featured_grey);
                    break;
                case FACEBOOK:
                    mIcon.setImageResource(R.drawable.icon_friend_finder_tab_facebook_grey);
                    break;
                case GOOGLE:
                    mIcon.setImageResource(R.drawable.icon_friend_finder_tab_google_grey);
                    break;
                case CONTACTS:
                    mIcon.setImageResource(R.drawable.icon_friend_finder_tab_contact_grey);
                    break;
            }
        }
    }
}
