/*
 * Shows a collection's editors as a horizontal row of round avatars inside this layout. Once the
 * layout has been inflated, a RecyclerView and its adapter are created; setCollection then hands
 * the adapter the editor list, which is empty for an ownerless collection. The adapter decides
 * each position's kind from the list size and from isCollectionEditable: up to EDITOR_LIMIT
 * avatars, then a "view more" count, then an "add editor" button for editors. Tapping an avatar
 * opens that user, the count opens the full list, and the button opens the collection editor.
 */
package com.ixlezo.mobile.android.view.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.UsersListActivity;
import com.ixlezo.mobile.android.view.contentcreation.CollectionEditActivity;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A view that displays a horizontal list of editors for the given collection.
 */
public class CollectionEditorsHorizontalView extends LinearLayout {
    private CollectionEditorsAdapter mAdapter;
    /**
     * Kept so the adapter can work out editability and build the add-editor intent; stays null
     * until setCollection is called.
     */
    private UserCollection mUserCollection;
    private RecyclerView mRecyclerView;

    public CollectionEditorsHorizontalView(Context context) {
        super(context);
    }

    public CollectionEditorsHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionEditorsHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CollectionEditorsHorizontalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate must run before setCollection, because this is where the adapter is
        // created.
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new CollectionEditorsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        addView(mRecyclerView);
    }

    public void setCollection(UserCollection userCollection) {
        mUserCollection = userCollection;
        if (userCollection.isOwnerless()) {
            mAdapter.setData(new ArrayList<>());
        } else {
            // The adapter keeps this very list, not a copy.
            mAdapter.setData(userCollection.mEditors);
        }
    }

    /**
     * Returns true only when the signed-in user's id matches an editor's id, ignoring case. A
     * null, ownerless or quicksave collection, or no signed-in user, gives false.
     */
    private boolean isCollectionEditable(UserCollection collection) {
        if (collection == null
                || collection.isOwnerless()
                || collection.mIsQuicksave) {
            return false;
        }

        User currentUser = SessionManager.getInstance(getContext()).getCurrentUser();
        if (currentUser != null) {
            for (User curator : collection.mEditors) {
                if (currentUser.getId().equalsIgnoreCase(curator.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    class CollectionEditorViewHolder extends RecyclerView.ViewHolder {
        final SmartImageView mImageView;
        private final TextView mViewMoreCountTextView;

        public CollectionEditorViewHolder(View itemView) {
            super(itemView);
            mImageView = (SmartImageView) itemView.findViewById(R.id.image_view);
            mViewMoreCountTextView = (TextView) itemView.findViewById(R.id.view_more_count);
        }

        public void setUser(final User user) {
            // Holders are recycled, so the default avatar is set first; otherwise the previous
            // user's picture would show until the new one loads.
            mImageView.setImageResource(R.drawable.default_user_avatar);

            int imageSize = getContext().getResources().getDimensionPixelSize(R.dimen.mini_fab_size);
            String mapUserAvatarUrl = user.getAvatarUrlForSize(imageSize, imageSize);

            if (!TextUtils.isEmpty(mapUserAvatarUrl)) {
                mImageView.setImageUrl(mapUserAvatarUrl,
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Wraps the loaded bitmap in a selectable drawable so the avatar
                                // shows touch feedback.
                                mImageView.setImageDrawable(GraphicsUtils.getSelectableDrawable(
                                        getContext(), new BitmapDrawable(getResources(), response.getBitmap())));
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        },
                        imageSize,
                        imageSize,
                        true,
                        new String[]{"circle"}
                );
            }

            mImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = IntentUtils.getUserIntent(getContext(), user.getId());
                    getContext().startActivity(intent);
                }
            });
        }

        public void setIsViewMore(final List<User> users) {
            // The label shows how many editors are hidden; with 25 editors and a limit of 20 it
            // reads "5".
            int overflow = users.size() - CollectionEditorsAdapter.EDITOR_LIMIT;
            mViewMoreCountTextView.setText(String.format(Locale.US, "%d", overflow));
            // This listener goes on the whole item, unlike the avatar listeners, which are set on
            // the image view.
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes every editor, including the ones shown as avatars, as a new
                    // ArrayList.
                    ArrayList<User> allUsers = new ArrayList<>(users.size());
                    allUsers.addAll(users);
                    Intent intent = UsersListActivity.getIntent(
                            getContext(),
                            getContext().getString(R.string.collection_editors_label),
                            allUsers
                    );
                    getContext().startActivity(intent);
                }
            });
        }

        public void setIsAddUser(final UserCollection collection) {
            mImageView.setImageResource(R.drawable.icon_collection_details_curator_invite);
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getContext().startActivity(CollectionEditActivity.getIntent(getContext(), collection, true, false));
                }
            });
        }
    }

    /**
     * Lays out at most EDITOR_LIMIT user items, then an optional view-more item, then an optional
     * add-user item as the last position.
     */
    private class CollectionEditorsAdapter extends RecyclerView.Adapter<CollectionEditorViewHolder> {
        public static final int VIEW_TYPE_USER = 0;
        public static final int VIEW_TYPE_VIEW_MORE = 1;
        public static final int VIEW_TYPE_ADD_USER = 2;
        public static final int EDITOR_LIMIT = 20;

        List<User> mUsers = new ArrayList<>();

        public CollectionEditorsAdapter() {
        }

        @Override
        public CollectionEditorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CollectionEditorViewHolder holder;
            View view;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (viewType == VIEW_TYPE_VIEW_MORE) {
                view = inflater.inflate(R.layout.collection_detail_view_more_avatar, parent, false);
                GraphicsUtils.setSelectableItemBackground(view);
                // Records the margin from the layout so that onBindViewHolder can restore it on
                // every bind.
                mDefaultLeftMargin = ((RecyclerView.LayoutParams) view.getLayoutParams()).leftMargin;
                holder = new CollectionEditorViewHolder(view);
            } else {
                // User and add-user items share this layout; they differ only in what is bound.
                view = inflater.inflate(R.layout.list_smart_image_view, parent, false);
                mDefaultLeftMargin = ((RecyclerView.LayoutParams) view.getLayoutParams()).leftMargin;
                holder = new CollectionEditorViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(CollectionEditorViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_VIEW_MORE:
                    holder.setIsViewMore(mUsers);
                    break;
                case VIEW_TYPE_ADD_USER:
                    holder.setIsAddUser(mUserCollection);
                    break;
                default:
                    // User positions run from 0 to EDITOR_LIMIT - 1, so the index maps straight
                    // into mUsers.
                    holder.setUser(mUsers.get(position));
                    break;
            }


            int padding = getResources().getDimensionPixelSize(R.dimen.horizontal_recycler_padding);
            // The margin is recomputed on each bind from the default, so the extra inset given at
            // position 0 is dropped when the holder is reused elsewhere.
            int itemLeftMargin = mDefaultLeftMargin;
            if (position == 0) {
                itemLeftMargin += padding;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.setMargins(itemLeftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        }

        private int mDefaultLeftMargin;

        @Override
        public int getItemCount() {
            int users = mUsers.size();
            // Only one view-more item is added, however far the list goes past the limit.
            int overflow = users > EDITOR_LIMIT ? 1 : 0;
            int canAddUser = isCollectionEditable(mUserCollection) ? 1 : 0;
            // With 25 editors and an editable collection this gives 20 + 1 + 1 = 22. With 3
            // editors and a non-editable collection it gives 3.
            return Math.min(users, EDITOR_LIMIT) + overflow + canAddUser;
        }

        @Override
        public int getItemViewType(int position) {
            int overflow = mUsers.size() - EDITOR_LIMIT;
            int numberOfItem = getItemCount();
            boolean hasViewMore = overflow > 0;
            // In the 22-item example, position 21 is add-user, 20 is view-more, and 0 to 19 are
            // users. Without the add button, view-more moves to the last position.
            if (isCollectionEditable(mUserCollection) && position == (numberOfItem - 1)) {
                return CollectionEditorsAdapter.VIEW_TYPE_ADD_USER;
            } else if ((isCollectionEditable(mUserCollection) && hasViewMore && position == numberOfItem - 2)
                    || (!isCollectionEditable(mUserCollection) && hasViewMore && position == numberOfItem - 1)) {
                return CollectionEditorsAdapter.VIEW_TYPE_VIEW_MORE;
            }
            return CollectionEditorsAdapter.VIEW_TYPE_USER;
        }

        public void setData(List<User> users) {
            mUsers = users;
            // Redraws every item, since the item count and the kinds of the trailing items may
            // both change.
            notifyDataSetChanged();
        }
    }

}
