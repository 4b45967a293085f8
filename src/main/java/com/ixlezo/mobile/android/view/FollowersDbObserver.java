/*
 * Watches database inserts for the user shown in FollowersActivity. On a match it starts a
 * UserLoadTask to refresh the follower counts. Removals are ignored.
 */
package com.ixlezo.mobile.android.view;

import com.ixlezo.mobile.android.model.data.DbObserver;

class FollowersDbObserver extends DbObserver {
    final FollowersActivity followersActivity;

    FollowersDbObserver(FollowersActivity followersActivity) {
        this.followersActivity = followersActivity;
    }

    @Override
    public String getTag() {
        return FollowersActivity.class.getName();
    }

    @Override
    public void onInsert(String id) {
        // The id match ignores case. A null on either side skips the load.
        if (id != null && followersActivity.mUserId != null && id.equalsIgnoreCase(followersActivity.mUserId)) {
            new UserLoadTask(this, id).execute();
        }
    }

    @Override
    public void onRemove(String id) {}
}
