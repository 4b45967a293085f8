/*
 * Feeds a horizontal RecyclerView of collection editors: up to EDITOR_LIMIT user avatars, then a
 * view-more cell when there are more users, then an add-user cell when the collection is editable.
 * getItemCount and getItemViewType derive that layout from the user list and from horizontalView's
 * editability check. onCreateViewHolder inflates one of two layouts, and onBindViewHolder gives
 * each holder its role and sets its left margin. setData swaps the list and redraws every cell.
 */
package com.ixlezo.mobile.android.view.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.GraphicsUtils;

import java.util.ArrayList;
import java.util.List;

class CollectionEditorsAdapter extends RecyclerView.Adapter<CollectionEditorViewHolder> {
    /**
     * Maximum number of avatars shown; the view holder also reads it to compute the overflow
     * count.
     */
    public static final int EDITOR_LIMIT = 20;

    public static final int VIEW_TYPE_USER = 0;
    public static final int VIEW_TYPE_VIEW_MORE = 1;
    public static final int VIEW_TYPE_ADD_USER = 2;

    /**
     * Must not be null, since every count and type lookup calls size() on it.
     */
    List<User> mUsers = new ArrayList<>();

    final CollectionEditorsHorizontalView horizontalView;

    CollectionEditorsAdapter(CollectionEditorsHorizontalView horizontalView) {
        this.horizontalView = horizontalView;
    }

    @Override
    public int getItemCount() {
        // With 25 users on an editable collection this gives 20 avatars, 1 view-more and 1
        // add-user, so 22 items; with 5 users and no editing it is just 5.
        int result = mUsers.size();

        //see how many bubbles we can show
        if (result > EDITOR_LIMIT) {
            result = EDITOR_LIMIT;

            //add an extra view for the view more button
            result++;
        }

        //add one for the add user button if we can add users
        if (horizontalView.isCollectionEditable(horizontalView.mUserCollection)) {
            result += 1;
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        final int userCount = mUsers.size();
        final int itemCount = getItemCount();
        final boolean showViewMore = userCount > EDITOR_LIMIT;
        // Extra cells sit at the end: add-user is always last, and view-more comes just before it,
        // or last when there is no add-user. In the 22-item case, position 21 is add-user, 20 is
        // view-more and 0 to 19 are users.
        if (horizontalView.isCollectionEditable(horizontalView.mUserCollection) && position == itemCount - 1) {
            return VIEW_TYPE_ADD_USER;
        } else if (horizontalView.isCollectionEditable(horizontalView.mUserCollection) && showViewMore && position == itemCount - 2) {
            return VIEW_TYPE_VIEW_MORE;
        } else if (!horizontalView.isCollectionEditable(horizontalView.mUserCollection) && showViewMore && position == itemCount - 1) {
            return VIEW_TYPE_VIEW_MORE;
        } else {
            return VIEW_TYPE_USER;
        }
    }

    @Override
    public void onBindViewHolder(CollectionEditorViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ADD_USER:
                holder.setIsAddUser(horizontalView.mUserCollection);
                break;
            case VIEW_TYPE_USER:
                // Avatars occupy the leading positions, so the adapter position doubles as the
                // index into mUsers.
                holder.setUser(mUsers.get(position));
                break;
            case VIEW_TYPE_VIEW_MORE:
                // Passes the full list; the holder derives the overflow count from it.
                holder.setIsViewMore(mUsers);
                break;
        }

        int defaultMarginLeft = horizontalView.getResources()
                .getDimensionPixelSize(R.dimen.view_detail_collection_template_avatar_spacing);
        // Every cell gets the left margin recorded from its inflated layout, and the first cell
        // adds the avatar spacing. The margin is rewritten on each bind, so a recycled holder
        // moved away from position 0 loses the extra spacing.
        int marginLeft = horizontalView.defaultPaddingLeft;
        if (position == 0) {
            marginLeft += defaultMarginLeft;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.setMargins(marginLeft, params.topMargin, params.rightMargin, params.bottomMargin);
    }

    @Override
    public CollectionEditorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(horizontalView.getContext());
        CollectionEditorViewHolder collectionEditorViewHolder;
        if (viewType == VIEW_TYPE_VIEW_MORE) {
            v = inflater.inflate(R.layout.cell_view_more, parent, false);
            GraphicsUtils.setSelectableItemBackground(v);
            // Stores this layout's left margin on the shared horizontal view for onBindViewHolder.
            // Each creation overwrites it with the layout just inflated, so binding relies on at
            // least one holder having been created.
            horizontalView.defaultPaddingLeft = ((RecyclerView.LayoutParams) v.getLayoutParams()).leftMargin;
            collectionEditorViewHolder = new CollectionEditorViewHolder(horizontalView, v);
        } else {
            // User and add-user cells share the avatar layout and differ only in how they are
            // bound.
            v = inflater.inflate(R.layout.view_detail_collection_edit_avatar, parent, false);
            horizontalView.defaultPaddingLeft = ((RecyclerView.LayoutParams) v.getLayoutParams()).leftMargin;
            collectionEditorViewHolder = new CollectionEditorViewHolder(horizontalView, v);
        }
        return collectionEditorViewHolder;
    }

    public void setData(List<User> users) {
        // Keeps the caller's list itself rather than a copy, then rebinds all cells, since the
        // item count and the extra cells may change.
        mUsers = users;
        notifyDataSetChanged();
    }

}
