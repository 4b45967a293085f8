/*
 * Holds an optional list of users for a RecyclerView, adding new users at the top and removing
 * them on request, with a follow-button flag applied at bind time.
 */
package com.ixlezo.mobile.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.holder.UserHolder;

import java.util.ArrayList;
import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UserHolder> {
    private final Context mContext;
    private boolean mShowFollowButton                   = true;
    private List<User> mUsers;

    public UsersAdapter(Context context) {
        this(context, null);
    }

    private UsersAdapter(Context context, List<User> users) {
        mContext = context;
        mUsers = users;
    }

    public void setData(List<User> users) {
        // Unlike addUser and removeUser, this does not call notifyDataSetChanged.
        mUsers = users;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return UserHolder.create(mContext, parent);
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        holder.setFollowVisible(mShowFollowButton);

        // A null list or an out-of-range position leaves the holder's user as it was.
        if(mUsers != null && position >= 0 && position < mUsers.size()) {
            holder.setUser(mUsers.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return  mUsers != null ? mUsers.size() : 0;
    }

    public void showFollowButton(boolean showFollowButton) {
        // Takes effect on rows bound after this call; no rebind is triggered.
        mShowFollowButton = showFollowButton;
    }

    public void addUser(User user) {
        if(mUsers == null) {
            mUsers = new ArrayList<>();
        }

        // Inserted at index 0, so the newest user appears first; the list is created on first use.
        mUsers.add(0, user);
        notifyDataSetChanged();
    }

    public boolean removeUser(User user) {
        // Removal matches by equals, and the adapter is notified only when a user was actually
        // removed.
        boolean isModified = mUsers != null && mUsers.remove(user);
        if(isModified) {
            notifyDataSetChanged();
        }

        return isModified;
    }
}
