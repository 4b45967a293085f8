/*
 * Builds the paged user request for one tab of FollowersActivity: either the followers or the
 * followed users of the activity's current user. Offset and limit come from the base page adapter,
 * so each call fetches the next page. mTab is fixed at construction, so an instance always loads
 * the same list.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;

import com.android.volley.Response;
import com.ixlezo.mobile.android.adapter.UserAdapter;
import com.ixlezo.mobile.android.adapter.UserPageAdapter;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UsersRequest;

import java.util.List;

class UserFollowTabbedPageAdapter extends UserPageAdapter {
    final FollowersActivity followersActivity;
    private final int mTab;

    public UserFollowTabbedPageAdapter(FollowersActivity followersActivity, Context context, int tab, UserAdapter adapter) {
        super(context, adapter);
        this.followersActivity = followersActivity;
        mTab = tab;
    }

    @Override
    public UsersRequest getUsersRequest(Response.Listener<List<User>> listener, Response.ErrorListener errorListener) {
        UsersRequest usersRequest = null;

        // A tab value other than the two constants leaves usersRequest null, and null is returned.
        switch (mTab) {
            case FollowersActivity.TAB_FOLLOWERS:
                // mUserId is read when each request is built, so the page loaded next uses
                // whatever id the activity holds at that moment.
                usersRequest = UsersRequest.newFollowersRequest(followersActivity, followersActivity.mUserId, getOffset(), getLimit(), listener, errorListener);
                break;
            case FollowersActivity.TAB_FOLLOWING:
                usersRequest = UsersRequest.newFollowingRequest(followersActivity, followersActivity.mUserId, getOffset(), getLimit(), listener, errorListener);
                break;
            default:
                break;
        }

        return usersRequest;
    }
}
