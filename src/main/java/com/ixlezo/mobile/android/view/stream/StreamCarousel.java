/*
 * An abstract horizontal RecyclerView that shows at most MAX_ITEMS content cards supplied by a
 * subclass, followed by a "view more" card when mTotalCount exceeds that cap. Subclasses report
 * how many items are loaded through getViewCount, fill each StreamCardView in bindViewContent, and
 * handle taps in onItemClick and onViewMoreClick. setTotalCount does not refresh the adapter, so
 * notifyDataSetChanged must follow a change to either count.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;

public abstract class StreamCarousel extends RecyclerView {

    private static final int MAX_ITEMS = 5;

    /**
     * The number of items available overall, which can exceed getViewCount. It decides whether the
     * view-more card appears and what count it shows.
     */
    int mTotalCount = 0;

    private final RecyclerView.Adapter mAdapter = new Adapter() {

        private final int ITEM_VIEW_TYPE_CONTENT = 0;
        private final int ITEM_VIEW_TYPE_MORE = 1;

        @Override
        public int getItemViewType(int position) {
            // The slot right after the shown content cards is the only one past them that
            // getItemCount() can produce.
            return position < Math.min(getViewCount(), MAX_ITEMS) ? ITEM_VIEW_TYPE_CONTENT : ITEM_VIEW_TYPE_MORE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for an unknown view type; getItemViewType only ever returns the two
            // handled types.
            ViewHolder holder = null;
            if (viewType == ITEM_VIEW_TYPE_CONTENT) {
                // The stream_card layout's root has to be a StreamCardView. Otherwise the
                // instanceof check in onBindViewHolder fails and the card is left unbound.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.stream_card, parent, false);
                holder = new ViewHolder(view) {
                };
            } else if (viewType == ITEM_VIEW_TYPE_MORE) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.stream_view_more_card, parent, false);
                holder = new StreamViewMoreHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            if (holder.itemView instanceof StreamCardView) {
                bindViewContent((StreamCardView) holder.itemView, position);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured at bind time; a later notifyDataSetChanged
                        // rebinds and replaces this listener.
                        onItemClick(position);
                    }
                });
            } else if (holder instanceof StreamViewMoreHolder) {
                ((StreamViewMoreHolder) holder).setCount(mTotalCount - MAX_ITEMS);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViewMoreClick();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            int count = getViewCount();
            // One extra slot for the "view more" card when items are left over
            if (mTotalCount > MAX_ITEMS) {
                // Example: getViewCount 3 and total 12 give 4 slots. Position 3 is the view-more
                // card, since 3 is not below min(3, 5).
                count = Math.min(count, MAX_ITEMS) + 1;
            } else {
                // Example: total 4 with 4 loaded gives 4 content slots and no view-more card.
                count = Math.min(count, MAX_ITEMS);
            }
            return count;
        }
    };

    /**
     * The constructors are package-private, so only classes in this package can extend the
     * carousel.
     */
    StreamCarousel(Context context) {
        super(context);
        init(context);
    }

    StreamCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    StreamCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(mAdapter);
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Only stores the value; call notifyDataSetChanged afterwards to update the slots.
     */
    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    protected abstract int getViewCount();
    protected abstract void bindViewContent(StreamCardView cardView, int position);
    protected abstract void onItemClick(int position);
    protected abstract void onViewMoreClick();

    /**
     * An inner, non-static class, so it can use the carousel's getContext for string formatting.
     */
    class StreamViewMoreHolder extends ViewHolder {

        private final TextView mCount;

        public StreamViewMoreHolder(View itemView) {
            super(itemView);
            mCount = (TextView) itemView.findViewById(R.id.count);
        }

        public void setCount(int count) {
            // The count is passed into the format string as its argument.
            mCount.setText(getContext().getString(R.string.notifications_view_more, count));
        }
    }
}
