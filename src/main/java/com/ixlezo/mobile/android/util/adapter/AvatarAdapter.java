/*
 * Shows a row of user avatars, capped at mMaxAvatars items. When there are more users than the
 * cap, the last slot becomes an overflow cell that counts the users not shown. getItemCount and
 * getItemViewType both derive from isOverflowEnabled, so the item count and the slot layout change
 * together whenever setData or setmMaxAvatars replaces the state and notifies. Clicks go to the
 * optional Listener: a user cell reports its user, and the overflow cell reports the whole list.
 */
package com.ixlezo.mobile.android.util.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Binds user profiles to an avatar. By default this will display up to 5 avatars. If the user list exceeds 5,
 * the 5th item will be replaced with a "+X" item, where X is the number of remaining items.
 */
public class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final int VIEW_TYPE_USER = 1;
  private final int VIEW_TYPE_OVERFLOW = 2;
  /**
   * The adapter owns this list, and setData copies the given items into it, so later changes to
   * the caller's list are not seen until setData is called again.
   */
  final ArrayList<User> mUsers;
  private int mMaxAvatars = 5;
  Listener mListener;

  public interface Listener {
    void onShowAllClicked(List<User> users);

    void onUserClicked(User user);
  }

  public AvatarAdapter() {
    this.mUsers = new ArrayList<>();
  }

  public void setmMaxAvatars(int maxAvatars) {
    mMaxAvatars = maxAvatars;
    notifyDataSetChanged();
  }

  public void setListener(Listener mListener) {
    this.mListener = mListener;
  }

  public void setData(List<User> list) {
    mUsers.clear();
    mUsers.addAll(list);
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case VIEW_TYPE_OVERFLOW:
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
            .list_view_more_avatar_mini, parent, false)) {
        };

      default:
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
            .list_smart_image_view_mini, parent, false)) {
        };
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (getItemViewType(position)) {
      case VIEW_TYPE_OVERFLOW:
        // The count includes the user this slot displaces. With 8 users and a cap of 5, positions
        // 0 to 3 show users and this slot shows 8 - 5 + 1 = 4.
        int numRemaining = mUsers.size() - mMaxAvatars + 1;
        TextView textView = (TextView) holder.itemView.findViewById(R.id.view_more_count);
        textView.setText(String.format(Locale.US, "%d", numRemaining));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (null != mListener) {
              mListener.onShowAllClicked(mUsers);
            }
          }
        });
        break;

      case VIEW_TYPE_USER:
        // Position indexes mUsers directly because user slots occur only below the cap, or at
        // every position when there is no overflow.
        final User user = mUsers.get(position);
        SmartImageView imageView = (SmartImageView) holder.itemView.findViewById(R.id.image_view);
        Context context = imageView.getContext();
        imageView.setImageResource(R.drawable.default_user_avatar);
        // The placeholder is set and any load still running for the user previously bound to this
        // recycled view is cancelled, so that image cannot arrive late. A new load starts only
        // when the user has a custom avatar URL.
        imageView.cancelImageLoading();
        if (!user.hasDefaultAvatar() && null != user.mAvatarUrl) {
          int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_24);
          imageView.setImageUrl(user.getAvatarUrlForSize(avatarSize, avatarSize), true, "circle");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (null != mListener) {
              mListener.onUserClicked(user);
            }
          }
        });
        break;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The overflow cell takes only the last slot, and only when users outnumber the cap.
    return isOverflowEnabled() && position == mMaxAvatars - 1 ? VIEW_TYPE_OVERFLOW : VIEW_TYPE_USER;
  }

  @Override
  public int getItemCount() {
    // The count is capped at mMaxAvatars only when overflowing; otherwise there is one item per
    // user, so an empty list shows nothing.
    return isOverflowEnabled() ? mMaxAvatars : mUsers.size();
  }

  private boolean isOverflowEnabled() {
    return mUsers.size() > mMaxAvatars;
  }
}
