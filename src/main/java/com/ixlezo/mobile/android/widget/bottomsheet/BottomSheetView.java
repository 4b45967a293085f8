/*
 * Renders a bottom sheet's items in a RecyclerView, either as a single column of rows (icon, then
 * label) or as a three-column grid (icon above label). The constructor copies the items and picks
 * the layout manager; the inner adapter builds each cell in code and binds it from the item's
 * loaded objects or resource ids. A tap on a cell resolves the holder's current adapter position
 * and calls the listener with the dialog, so the listener decides whether to dismiss it.
 */
package com.ixlezo.mobile.android.widget.bottomsheet;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a bottom sheet dialog: its items as rows of icon and label, or as a grid of
 * icons with the label below. A tap is passed to the listener with the dialog, the item and its
 * position.
 */
public class BottomSheetView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(BottomSheetDialog dialog, BottomSheetItem item, int position);
    }

    private static final int GRID_COLUMNS = 3;
    private static final int ICON_SIZE_DP = 48;
    private static final int PADDING_DP = 16;

    /**
     * All fields are final: the items, the layout mode and the listener are fixed once the view
     * has been built.
     */
    final BottomSheetDialog mDialog;
    final List<BottomSheetItem> mItems;
    final boolean mGrid;
    final OnItemClickListener mListener;

    BottomSheetView(Context context, BottomSheetDialog dialog, List<BottomSheetItem> items, boolean grid,
                    OnItemClickListener listener) {
        super(context);
        mDialog = dialog;
        // The list is copied, so items added to the builder's list afterwards do not reach this
        // view.
        mItems = new ArrayList<>(items);
        mGrid = grid;
        mListener = listener;

        // Half of PADDING_DP (8dp) is applied above and below the list; clip-to-padding is turned
        // off so that rows can scroll through that padding.
        int padding = dp(PADDING_DP / 2);
        setPadding(0, padding, 0, padding);
        setClipToPadding(false);
        setLayoutManager(grid ? new GridLayoutManager(context, GRID_COLUMNS) : new LinearLayoutManager(context));
        setAdapter(new ItemAdapter());
    }

    /**
     * Converts a dp value to pixels using this view's context; every size in this class is
     * computed through this method.
     */
    final int dp(int value) {
        return ViewUtils.devicePixelsToPixels(getContext(), value);
    }

    /**
     * NO_POSITION is reported for a holder that is no longer bound to an adapter position, for
     * example during removal; such taps are ignored, and so is every tap when the listener is
     * null.
     */
    final void onItemClicked(int position) {
        if (position != NO_POSITION && mListener != null) {
            mListener.onItemClick(mDialog, mItems.get(position), position);
        }
    }

    /**
     * Holds direct references to the icon and the label, so that binding does not have to search
     * the cell's views.
     */
    static class ItemHolder extends ViewHolder {
        final ImageView mIcon;
        final TextView mLabel;

        ItemHolder(View itemView, ImageView icon, TextView label) {
            super(itemView);
            mIcon = icon;
            mLabel = label;
        }
    }

    class ItemAdapter extends Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout layout = new LinearLayout(context);
            // In grid mode, the cell stacks the icon over the label and centres them horizontally;
            // in list mode, it places them side by side and centres them vertically.
            layout.setOrientation(mGrid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            layout.setGravity(mGrid ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
            // Side padding is 16dp and top/bottom padding is 8dp, in both modes.
            layout.setPadding(dp(PADDING_DP), dp(PADDING_DP / 2), dp(PADDING_DP), dp(PADDING_DP / 2));
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            layout.setBackgroundResource(CommonUtils.getSelectableItemBackground(context));

            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            layout.addView(icon, new LinearLayout.LayoutParams(dp(ICON_SIZE_DP), dp(ICON_SIZE_DP)));

            TextView label = new TextView(context);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (mGrid) {
                label.setGravity(Gravity.CENTER_HORIZONTAL);
                labelParams.topMargin = dp(PADDING_DP / 2);
            } else {
                // In list mode, the label sits 32dp to the right of the 48dp icon; in grid mode,
                // it sits 8dp below the icon.
                labelParams.leftMargin = dp(PADDING_DP * 2);
            }
            layout.addView(label, labelParams);

            final ItemHolder holder = new ItemHolder(layout, icon, label);
            // The click listener is attached once per holder and reads the adapter position at tap
            // time, so a recycled holder reports the position of the item it currently shows.
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // A loaded drawable or text takes precedence over the corresponding resource id; an id
            // of 0 means none was given.
            BottomSheetItem item = mItems.get(position);
            Context context = holder.itemView.getContext();

            if (item.drawable != null) {
                holder.mIcon.setImageDrawable(item.drawable);
            } else if (item.mDrawableRes != 0) {
                holder.mIcon.setImageDrawable(ContextCompat.getDrawable(context, item.mDrawableRes));
            } else {
                // The icon is cleared explicitly because holders are recycled; otherwise a cell
                // could keep the previous item's icon.
                holder.mIcon.setImageDrawable(null);
            }

            if (item.text != null) {
                holder.mLabel.setText(item.text);
            } else if (item.mTextRes != 0) {
                holder.mLabel.setText(item.mTextRes);
            } else {
                // The label is cleared for the same reason, so that an item without text does not
                // show stale text.
                holder.mLabel.setText(null);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the copied list, which never changes after construction.
            return mItems.size();
        }
    }
}
