/*
 * Shows the rows of one aggregated stream item in a RecyclerView, followed by a single footer link
 * row. setStream must be called first: it finds the stream item with the matching set id, and from
 * that item's aggregate type derives both mType and the object kind (place or user).
 * onCreateViewHolder and onBindViewHolder both switch on that pair. getItemViewType folds the
 * aggregate type into the view type, and binding fetches each row's activity from the stream by
 * position. The footer shows mFooterText and starts mFooterIntent when tapped.
 */
package com.ixlezo.mobile.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.activity.ActivityAggregateType;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.holder.UserHolder;
import com.ixlezo.mobile.android.view.LikeReplyView;
import com.ixlezo.mobile.android.view.cards.MarkerAddPlaceCard;
import com.ixlezo.mobile.android.view.cards.PlaceCardView;

public class StreamViewMoreAdapter extends RecyclerView.Adapter {
    /**
     * View type of the footer row; content rows use values from 2 upward, so the two never
     * collide.
     */
    private final static int ITEM_VIEW_TYPE_MORE = 1;

    /**
     * Count of content rows, copied from the matched item's set count; while it is zero the
     * adapter reports no rows at all, footer included.
     */
    private int mItemCount                  = 0;
    private String mFooterText;
    /**
     * Read only when the footer is tapped, so a later setFooterIntent call still affects footers
     * that were already created.
     */
    Intent mFooterIntent;

    private Stream mStream;
    private StreamItem mStreamItem;
    private ActivityAggregateType mType;
    private IxlezoObject.ObjectType mObjectType;
    private final LikeReplyView.OnTipListener mOnTipListener;

    public StreamViewMoreAdapter(LikeReplyView.OnTipListener onTipListener) {
        mOnTipListener = onTipListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder;

        // Content holders are chosen by object kind, then by aggregate type: places get a place
        // card or a marker-add card, and users (and any other place type) get the title/detail row
        // with its icon hidden.
        if(viewType != ITEM_VIEW_TYPE_MORE) {
            switch(mObjectType) {
                case PLACE:
                    switch(mType) {
                        case FRIEND_BUSINESS_LIKES:
                            PlaceCardView placeCardView = new PlaceCardView(context);
                            return new RecyclerView.ViewHolder(placeCardView) {};

                        case MARKER_ADDS:
                            MarkerAddPlaceCard markerAddPlaceCard = (MarkerAddPlaceCard) LayoutInflater.from(context).
                                    inflate(R.layout.list_marker_add_place_card, parent, false);
                            return new RecyclerView.ViewHolder(markerAddPlaceCard) {};
                    default:
                        break;
                    }
                    // Other place types fall back to the user row
                case USER:
                    UserHolder userHolder = new UserHolder(inflater.inflate(R.layout.list_title_detail, parent, false));
                    userHolder.getIconView().setVisibility(View.INVISIBLE);
                    viewHolder = userHolder;
                    break;
                default:
                    viewHolder = null;
            }
        } else {
            // Footer row: a text view in the primary dark color whose text is filled in at bind
            // time.
            TextView tv = (TextView) inflater.inflate(R.layout.stream_view_more_link, parent, false);
            tv.setTextColor(ContextCompat.getColor(context, R.color.color_primary_dark));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.getContext().startActivity(mFooterIntent);
                }
            });

            viewHolder = new RecyclerView.ViewHolder(tv) {};
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType != ITEM_VIEW_TYPE_MORE) {
            // Position doubles as the index into the item's activities, so that list must hold at
            // least mItemCount entries.
            ActivityEvent activity = mStream.getActivities(mStreamItem).get(position);

            switch (mObjectType) {
                case USER:
                    User user;
                    UserHolder userHolder = (UserHolder)holder;
                    // Following rows show the followed user (the direct object); follower rows
                    // show who did the following (the source).
                    switch (mType) {
                        case FRIEND_FOLLOWING:
                            user = activity.getObject(mStream, Stream.ActivityContext.DIRECT, User.class);
                            break;
                        case MY_FOLLOWERS:
                            user = activity.getObject(mStream, Stream.ActivityContext.SOURCE, User.class);
                            break;

                        default:
                            user = null;
                    }

                    if(null != user) {
                        userHolder.itemView.setVisibility(View.VISIBLE);
                        userHolder.setUser(user);
                    } else {
                        // A row whose user cannot be resolved collapses with GONE; a later bind
                        // that finds a user makes it visible again.
                        userHolder.itemView.setVisibility(View.GONE);
                    }

                    break;
                case PLACE:
                    Place place;
                    // When a device location is known it is passed to the card as a LonLat,
                    // longitude first; otherwise the card gets null.
                    Location location = MapUtils.findBestLocation(holder.itemView.getContext());
                    switch(mType) {
                        case FRIEND_BUSINESS_LIKES:
                            place = activity.getObject(mStream, Stream.ActivityContext.DIRECT, Place.class);
                            ((PlaceCardView)holder.itemView).setPlace(place, null,
                                    location == null ? null : new LonLat(location.getLongitude(), location.getLatitude()));
                            break;
                        case MARKER_ADDS:
                            // Marker-add cards use the indirect object as the place and also get a
                            // like/reply view wired to this activity and the tip listener.
                            place = activity.getObject(mStream, Stream.ActivityContext.INDIRECT, Place.class);
                            MarkerAddPlaceCard addPlaceCard = (MarkerAddPlaceCard)holder.itemView;
                            addPlaceCard.setPlace(place, null,
                                location == null ? null : new LonLat(location.getLongitude(), location.getLatitude()));
                            addPlaceCard.setupLikeReplyView(mStream, activity, mOnTipListener);
                            break;
                    }
            }
        } else {
            ((TextView)holder.itemView).setText(mFooterText);
        }
    }

    @Override
    public int getItemCount() {
        // Content rows plus one footer: a set count of 3 gives 4 rows, with positions 0 to 2 as
        // content and 3 as the footer. A count of 0 gives no rows.
        return mItemCount != 0 ? 1 + mItemCount : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past mItemCount is the footer.
        // Content rows carry the aggregate type so holders of one type are not recycled for another.
        return  position < mItemCount ? ITEM_VIEW_TYPE_MORE + 1 + mType.ordinal() : ITEM_VIEW_TYPE_MORE;
    }

    public String getFooterText() {
        return mFooterText;
    }

    public void setFooterText(String footerText) {
        mFooterText = footerText;
    }

    public Intent getFooterIntent() {
        return mFooterIntent;
    }

    public void setFooterIntent(Intent footerIntent) {
        mFooterIntent = footerIntent;
    }

    /**
     * Points the adapter at the stream item whose set id equals id and returns true. If the stream
     * is null, has no items or has no match, it resets to an empty state and returns false. Both
     * paths call notifyDataSetChanged.
     */
    public boolean setStream(String id, Stream stream) {
        mStream = stream;
        mStreamItem = null;
        if(null != mStream && !CollectionUtils.isEmpty(mStream.mStreamItems)) {
            // The scan does not stop at the first match, so if several items share the id, the
            // last one wins.
            for(StreamItem streamItem : mStream.mStreamItems) {
                if(streamItem.mSetId.equals(id)) {
                    mStreamItem = streamItem;
                }
            }

            if(null != mStreamItem) {
                mType = mStreamItem.mAggregateType;
                mItemCount= mStreamItem.mSetCount;

                switch(mType) {
                    case FRIEND_BUSINESS_LIKES:
                    case MARKER_ADDS:
                        mObjectType = IxlezoObject.ObjectType.PLACE;
                        break;

                    case FRIEND_FOLLOWING:
                    case MY_FOLLOWERS:
                        mObjectType = IxlezoObject.ObjectType.USER;
                        break;

                     case UNKNOWN:
                         // An unknown aggregate type counts as no match: the recursive call with a
                         // null stream takes the reset path and returns false.
                         return setStream(null, null);
                }

                notifyDataSetChanged();
                return true;
            }
        }

        // Reset state: zero rows and UNKNOWN types, so getItemCount returns 0 and no content row
        // is ever bound.
        mStreamItem = null;
        mItemCount = 0;
        mObjectType = IxlezoObject.ObjectType.UNKNOWN;
        mType = ActivityAggregateType.UNKNOWN;
        notifyDataSetChanged();
        return false;
    }
}
