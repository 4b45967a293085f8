/*
 * Shows a horizontally scrolling row of deal cards. Each constructor calls init, which inflates
 * the scroller layout, finds its RecyclerView, gives it a horizontal LinearLayoutManager and
 * attaches a DealsAdapter. setDeals passes the list to that adapter. The adapter creates a
 * PlaceDetailsDealsCard for each view holder, binds the text, icon and attribution from each Deal,
 * and forwards taps to the deal's own onDealClick.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.view.cards.PlaceDetailsDealsCard;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class DealsFrameLayout extends FrameLayout {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private DealsAdapter mDealsAdapter;

    public
    DealsFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public
    DealsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public
    DealsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void
    init(Context context) {
        mDealsAdapter = new DealsAdapter(context);
        mContext = context;
        // The inflated layout is added before findViewById is called, because the RecyclerView
        // lives inside it.
        addView(inflate(context, R.layout.horrizontal_scroller_frame_layout, null));
        mRecyclerView = (RecyclerView) findViewById(R.id.deals_recycler);
        // Passing false keeps the items in normal order rather than reversed.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mDealsAdapter);
        invalidate();
        requestLayout();
    }

    public void
    setDeals(List<Deal> deals){
        mDealsAdapter.setDeals(deals);
    }

    private class
    DealsAdapter
            extends RecyclerView.Adapter<DealsViewHolder> {

        /**
         * Starts empty and is never set to null, so getItemCount and binding need no null check.
         */
        private List<Deal> mDeals;
        private final Context mContext;

        public
        DealsAdapter(Context ctx) {
            mContext = ctx;
            mDeals = new ArrayList<>();
        }

        public void
        setDeals(List<Deal> deals) {
            if (deals != null) {
                // The caller's list is kept by reference, not copied; a null list becomes an empty
                // one, so the row shows nothing.
                mDeals = deals;
            } else {
                mDeals = new ArrayList<>();
            }

            // Rebinds every visible card, which also gives each card a click listener for its new
            // position.
            notifyDataSetChanged();
        }

        @Override
        public DealsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The sub-views are looked up once here and cached on the holder, so binding needs no
            // findViewById calls.
            View view = new PlaceDetailsDealsCard(mContext);
            DealsViewHolder holder = new DealsViewHolder(view);
            holder.mDealTextView = (TextView) view.findViewById(R.id.tv_deal);
            holder.mIconImageView = (SmartImageView) view.findViewById(R.id.iv_icon);
            holder.mPoweredByImageView = (SmartImageView) view.findViewById(R.id.iv_powered_by);
            holder.mPoweredByLabel = (TextView) view.findViewById(R.id.iv_powered_by_text);
            return holder;
        }

        @Override
        public void onBindViewHolder(DealsViewHolder holder, int position) {
            Deal deal = mDeals.get(position);
            holder.mDealTextView.setText(deal.mLabel);
            holder.mIconImageView.setImageUrl(deal.getImageUrl(), true);
            holder.mPoweredByImageView.setImageResource(getPoweredByDrawableId(deal.getSourceType()));
            // The powered-by text shows only for source types whose mNeedsPoweredByLabel flag is
            // set; otherwise it is GONE and takes no space.
            holder.mPoweredByLabel.setVisibility(deal.getSourceType().mNeedsPoweredByLabel ? View.VISIBLE : View.GONE);
            // The position is fixed when the card is bound, and the listener looks the deal up
            // again from mDeals when it is tapped.
            holder.itemView.setOnClickListener(new OnDealClickedListener(position));
        }

        private int
        getPoweredByDrawableId(Deal.SourceType sourceType) {
            // GROUPON and any source type not listed share the Groupon attribution image through
            // the default branch.
            switch (sourceType) {
                case SONGKICK:
                    return R.drawable.events_attribution_songkick;
                case TICKETMASTER:
                    return R.drawable.events_attribution_ticketmaster;
                case WCITIES:
                    return R.drawable.events_attribution_wcities;
                case TRAVELZOO:
                    return R.drawable.deals_attribution_travelzoo;
                case EVENTBRITE:
                    return R.drawable.deals_attribution_eventbrite;
                case GROUPON:
                default:
                    return R.drawable.deals_attribution_groupon;
            }
        }

        @Override
        public int
        getItemCount() {
            return mDeals.size();
        }

        private class
        OnDealClickedListener
                implements View.OnClickListener {
            final int mPosition;

            public
            OnDealClickedListener(int position) {
                mPosition = position;
            }

            @Override
            public void
            onClick(View v) {
                // Reads whichever deal sits at the stored position in the list held at tap time.
                final Deal deal = mDeals.get(mPosition);
                deal.onDealClick(mContext);
            }
        }
    }

    private class
    DealsViewHolder
            extends RecyclerView.ViewHolder {

        public TextView mDealTextView;

        public SmartImageView mIconImageView;

        public SmartImageView mPoweredByImageView;

        private TextView mPoweredByLabel;

        /**
         * Takes only the card view; onCreateViewHolder fills in the sub-view fields afterwards.
         */
        public
        DealsViewHolder(View v) {
            super(v);
        }
    }
}
