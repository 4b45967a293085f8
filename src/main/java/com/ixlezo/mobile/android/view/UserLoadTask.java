/*
 * Reads a user record from the local database on a background thread. Then, on the main thread, it
 * copies the follower and following counts into FollowersActivity and rebinds the tab bar to the
 * pager so the titles reflect the new counts.
 */
package com.ixlezo.mobile.android.view;

import android.os.AsyncTask;

import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.data.DbUtils;

class UserLoadTask extends AsyncTask<Void, Void, User> {
    final FollowersDbObserver observer;
    final String id;

    UserLoadTask(FollowersDbObserver observer, String id) {
        this.observer = observer;
        this.id = id;
    }

    @Override
    protected User doInBackground(Void... params) {
        return DbUtils.get(observer.followersActivity, id, User.class);
    }

    @Override
    protected void onPostExecute(User user) {
        super.onPostExecute(user);
        // The update is skipped when no record is found or the tab bar has not been set yet.
        if (user != null && observer.followersActivity.mTabBar != null) {
            observer.followersActivity.mNumFollowers = user.mFollowersCount;
            observer.followersActivity.mNumFollowing = user.mFollowsCount;
            observer.followersActivity.mTabBar.setViewPager(observer.followersActivity.mTabContent);
        }
    }
}
