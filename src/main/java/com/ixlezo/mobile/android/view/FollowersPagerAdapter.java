/*
 * Supplies the two pages of FollowersActivity's view pager, followers and following. Each page is
 * a newly built vertical RecyclerView. Its PagedAdapter wraps a UserAdapter plus a per-tab page
 * adapter that loads the users. The page view itself is the key object, which is why
 * isViewFromObject compares by identity and destroyItem removes it directly. Titles are read from
 * the activity's mNumFollowers and mNumFollowing each time they are requested.
 */
package com.ixlezo.mobile.android.view;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.UserAdapter;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;

class FollowersPagerAdapter extends PagerAdapter {
    final FollowersActivity followersActivity;

    FollowersPagerAdapter(FollowersActivity followersActivity) {
        this.followersActivity = followersActivity;
    }

    @Override
    public int getCount() {
        // Only the two tab constants handled in getPageTitle get a real title. Any other position
        // gets an empty string.
        return 2; //tab count
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check holds because instantiateItem returns the same view it adds to the
        // container.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object; //RecyclerView
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new list and adapter are made each time a page is instantiated. Loaded users and
        // scroll position are therefore lost once destroyItem removes the page.
        RecyclerView view = new RecyclerView(followersActivity); //List is a RecyclerView
        view.setLayoutManager(new LinearLayoutManager(followersActivity, LinearLayoutManager.VERTICAL, false));

        UserAdapter userAdapter = new UserAdapter(followersActivity);

        PagedAdapter adapter = new PagedAdapter(
                followersActivity,
                userAdapter,
                followersActivity.new UserFollowTabbedPageAdapter(followersActivity, position, userAdapter));

        view.setAdapter(adapter);
        // The view must be added to the container before it is returned, as the PagerAdapter
        // contract expects.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
            case FollowersActivity.TAB_FOLLOWERS:
                // A positive count picks a plural form and substitutes the number; for example, 3
                // uses the plural form formatted with 3. Zero falls back to the fixed single
                // string.
                if (followersActivity.mNumFollowers > 0) {
                    title = String.format(followersActivity.getResources().getQuantityString(R.plurals.title_tab_followers, followersActivity.mNumFollowers), followersActivity.mNumFollowers);
                } else {
                    title = followersActivity.getString(R.string.title_tab_followers_single);
                }
                break;
            case FollowersActivity.TAB_FOLLOWING:
                if (followersActivity.mNumFollowing > 0) {
                    title = String.format(followersActivity.getResources().getQuantityString(R.plurals.title_tab_following, followersActivity.mNumFollowing), followersActivity.mNumFollowing);
                } else {
                    title = followersActivity.getString(R.string.title_tab_following_single);
                }
                break;
            default:
                break;
        }
        return title;
    }
}
