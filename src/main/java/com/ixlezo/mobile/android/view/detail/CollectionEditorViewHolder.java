/*
 * Binds one cell of the horizontal editors strip in one of three roles: a user avatar, an add-user
 * button or a view-more counter. The adapter picks the role for each position and calls exactly
 * one of setUser, setIsAddUser or setIsViewMore on each bind. Each role installs its own click
 * listener, which starts an activity from the enclosing horizontal view's context. Avatars load
 * asynchronously through Volley's ImageLoader into the SmartImageView.
 */
package com.ixlezo.mobile.android.view.detail;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.UsersListActivity;
import com.ixlezo.mobile.android.view.preferences.CollectionEditActivity;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CollectionEditorViewHolder extends RecyclerView.ViewHolder {
    final CollectionEditorsHorizontalView horizontalView;
    final SmartImageView mImageView;
    /**
     * Only setIsViewMore writes to this view; the avatar roles leave it untouched.
     */
    private final TextView mViewMoreCountTextView;

    public CollectionEditorViewHolder(final CollectionEditorsHorizontalView horizontalView, View view) {
        super(view);
        this.horizontalView = horizontalView;
        mImageView = (SmartImageView) view.findViewById(R.id.image);
        mViewMoreCountTextView = (TextView) view.findViewById(R.id.countTextView);
    }

    /**
     * Swaps in the add-user icon and makes the image open CollectionEditActivity for the given
     * collection, passing the two boolean flags through unchanged.
     */
    public void setIsAddUser(final UserCollection collection) {
        mImageView.setImageResource(R.drawable.ic_collection_add_user);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalView.getContext().startActivity(CollectionEditActivity.getIntent(horizontalView.getContext(), collection, true, false));
            }
        });
    }

    public void setIsViewMore(final List<User> users) {
        // Number of users beyond the shown bubbles: 25 users against the limit of 20 gives 5. The
        // adapter uses this role only when the list exceeds the limit, so the count is positive.
        final int extraCount = users.size() - CollectionEditorsAdapter.EDITOR_LIMIT;
        // Locale.US keeps the digits in ASCII form whatever the device locale is.
        mViewMoreCountTextView.setText(String.format(Locale.US, "%d", extraCount));
        // Here the listener goes on the whole cell, whereas the other two roles attach theirs to
        // the image.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the full list, not only the overflow, so the list screen shows every
                // editor.
                ArrayList<User> extraUsers = new ArrayList<>(users.size());
                extraUsers.addAll(users);
                horizontalView.getContext().startActivity(UsersListActivity.getIntent(horizontalView.getContext(),
                        horizontalView.getContext().getString(R.string.collection_list_editor_title), extraUsers));
            }
        });
    }

    public void setUser(final User user) {
        // Resets to the grey placeholder first, because the holder is recycled and may still show
        // another user's avatar; the placeholder stays if the URL is empty or loading fails.
        mImageView.setImageResource(R.drawable.grey_circle);
        // The same pixel size both picks the avatar URL and sizes the load, so the requested image
        // matches the cell.
        int size = horizontalView.getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.view_detail_collection_edit_avatar_size);
        String avatarUrl = user.getAvatarUrlForSize(size, size);

        if (!TextUtils.isEmpty(avatarUrl)) {
            mImageView.setImageUrl(avatarUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer image, boolean immediate) {
                    // Volley can call back with a null bitmap, for example immediately on a cache
                    // miss before the download finishes, so only a real bitmap replaces the
                    // placeholder.
                    if (image.getBitmap() == null) {
                        return;
                    }
                    mImageView.setImageDrawable(GraphicsUtils.getSelectableDrawable(horizontalView.getContext(), new BitmapDrawable(horizontalView.getResources(), image.getBitmap())));
                }
            }, size, size, true, new String[]{"circle"});
        }

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile by the id of the user captured when this role was bound.
                horizontalView.getContext().startActivity(IntentUtils.getUserIntent(horizontalView.getContext(), user.getId()));
            }
        });

    }

}
