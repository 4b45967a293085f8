/*
 * Binds a list of users to title/detail rows, one row per user, with a shared click listener and a
 * shared follow-button visibility flag applied at bind time.
 */
package com.ixlezo.mobile.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.holder.UserHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for users.
 */
public class UserAdapter extends RecyclerView.Adapter<UserHolder> {
    private final Context mContext;
    private List<User> mUsers = new ArrayList<>();
    private UserHolder.OnClickListener mOnClickListener;
    private boolean mFollowVisible;

    public UserAdapter(Context context) {
        mContext = context;
        mFollowVisible =  true;
    }

    public void addData(List<User> users) {
        // A null list is ignored, and so is any call after setData(null), since there is then no
        // list to append to.
        if(users != null && mUsers != null) {
            mUsers.addAll(users);
            notifyDataSetChanged();
        }
    }

    public void setData(List<User> data) {
        // The caller's list object itself is stored, and addData later appends to it.
        mUsers = data;
        notifyDataSetChanged();
    }

    public void setOnClickListener(UserHolder.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_title_detail, parent, false);
        final UserHolder holder = new UserHolder(view);
        holder.setFollowVisible(mFollowVisible);
        return holder;
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        holder.setUser(mUsers.get(position));
        // Reapplied on every bind so that a recycled holder reflects the current flag and
        // listener.
        holder.setFollowVisible(mFollowVisible);
        holder.setOnClickListener(mOnClickListener);

    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public void setFollowVisible(boolean visible) {
        // Rebinds all rows only when the flag actually changes.
        if(visible != mFollowVisible) {
            mFollowVisible = visible;
            notifyDataSetChanged();
        }
    }
}
