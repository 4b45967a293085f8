/*
 * Shows a user as a title/detail list row with name, username and avatar, plus a follow toggle
 * icon when someone else is signed in. setUser binds all of this and installs the click handlers.
 * Tapping the row either calls the OnClickListener or opens that user's page. Tapping the icon
 * flips the follow state at once, sends a follow or unfollow request through the shared Volley
 * queue, and reverses the flip if the request fails. setFollowVisible only takes effect if called
 * before setUser, because only setUser reads the flag.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.model.request.ActivityItemRequest;
import com.ixlezo.mobile.android.util.IntentUtils;

public class UserHolder extends ListTitleDetailHolder {
    OnClickListener mOnClickListener;
    User mUser;
    /**
     * Defaults to true, so rows show the follow icon unless a caller turns it off.
     */
    private boolean mFollowVisible = true;

    public UserHolder(View itemView) {
        super(itemView);

        // The default avatar is shown both while the image loads and when the load fails.
        setImagePlaceholder(ContextCompat.getDrawable(itemView.getContext(), R.drawable.default_user_avatar));
        setImageFallback(ContextCompat.getDrawable(itemView.getContext(), R.drawable.default_user_avatar));
    }

    public static UserHolder create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_title_detail, parent, false);
        view.setBackgroundColor(Color.WHITE);

        return new UserHolder(view);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onUserClick(User user);
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(final User user) {
        mUser = user;

        final Context context = itemView.getContext();

        setTitleText(mUser.getName());
        setSubtitleText(mUser.mUsername);

        // The avatar is requested at the mini_fab_size dimension in pixels for both width and
        // height. Without a URL, the default avatar is set directly.
        if (mUser.mAvatarUrl != null) {
            int imageSize = context.getResources().getDimensionPixelSize(R.dimen.mini_fab_size);
            setImageUrl(user.getAvatarUrlForSize(imageSize, imageSize), null, imageSize);
        } else {
            setImageResource(R.drawable.default_user_avatar);
        }

        User me = SessionManager.getInstance(context).getCurrentUser();
        if (me != null) {
            // The icon is hidden on the signed-in user's own row and whenever follow visibility
            // has been turned off.
            if (!me.getId().equals(mUser.getId()) && mFollowVisible) {
                getIconView().setVisibility(View.VISIBLE);
                setFollowIcon(context);
            } else {
                getIconView().setVisibility(View.GONE);
            }

            // This handler is installed only when someone is signed in. It reads mUser at tap
            // time, so it acts on whichever user the row holds at that moment.
            setIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag and icon flip right away, before the request returns. The error
                    // handler flips the flag back.
                    final User clickedUser = mUser;
                    clickedUser.mFollowed = !clickedUser.mFollowed;
                    // followed records the new state for both callbacks, so a later tap cannot
                    // change what this request's handlers see.
                    final boolean followed = clickedUser.mFollowed;
                    setFollowIcon(context);

                    VolleyManager.getInstance(context).getRequestQueue()
                            .add(ActivityItemRequest.newFollowUserRequest(context,
                            clickedUser.getId(), followed,
                            new Response.Listener<Integer>() {
                                @Override
                                public void onResponse(Integer response) {
                                    // The follow count belongs to the signed-in user and is read
                                    // again when the response arrives. For example, a follow takes
                                    // 12 to 13 and an unfollow takes 12 to 11, then the user is
                                    // saved asynchronously.
                                    User currentUser = SessionManager.getInstance(context).getCurrentUser();
                                    if (currentUser != null) {
                                        // Uses the flag sent with this request, so the count
                                        // moves by +1 for follow and -1 for unfollow.
                                        if (followed) {
                                            currentUser.mFollowsCount++;
                                        } else {
                                            currentUser.mFollowsCount--;
                                        }
                                        DbUtils.putAsync(context, currentUser.getId(), currentUser);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Restores the state from before the tap. The icon is redrawn
                                    // only if the row still shows the same user, because a
                                    // recycled row may now hold someone else.
                                    clickedUser.mFollowed = !followed;
                                    if (mUser == clickedUser) {
                                        setFollowIcon(context);
                                    }
                                }
                            }));
                }
            });
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an OnClickListener was supplied, it handles row taps. Otherwise the user page
                // opens, but only when the id is non-empty.
                if (mOnClickListener != null) {
                    mOnClickListener.onUserClick(mUser);
                } else if (!TextUtils.isEmpty(mUser.getId())) {
                    Intent intent = IntentUtils.getUserIntent(context, mUser.getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * The normal icon means not followed and the pressed icon means followed. It reads mUser, so
     * setUser must have run first.
     */
    final void setFollowIcon(Context context) {
        if (!mUser.mFollowed)
            setIconDrawable(ContextCompat.getDrawable(context, R.drawable.icon_follow_user_normal));
        else
            setIconDrawable(ContextCompat.getDrawable(context, R.drawable.icon_follow_user_pressed));
    }

    public void setFollowVisible(boolean followVisible) {
        mFollowVisible = followVisible;
    }
}
