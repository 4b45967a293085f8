/*
 * Shows a liked-place stream item under the like/reply row that the superclass binds. With exactly
 * one activity, that activity's DIRECT Place fills a single card. With any other count, every
 * place that resolves goes into a carousel, together with the item's total count. Both branches
 * replace the inherited mOnClickListener, so it opens either the one place or the full list, and
 * each branch hides the view the other branch uses.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class StreamLikePlaceView extends StreamLikeReplyContentView
{

    private StreamCardView mSingleCard;
    private SmartImageView mImage;
    private TextView mName;
    /**
     * Carousel used for items with more than one activity, or none; it is hidden while the single
     * card is in use.
     */
    private StreamPlaceCarousel mList;

    public StreamLikePlaceView(final Context context)
    {
        super(context);
    }

    public StreamLikePlaceView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StreamLikePlaceView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mSingleCard = (StreamCardView) findViewById(R.id.single_card);
        mList = (StreamPlaceCarousel) findViewById(R.id.list);
    }

    @Override
    public void setStreamItem( final Stream stream,  final StreamItem item)
    {
        // Runs first so the like/reply row is set up, or hidden when there is more than one
        // activity, before the place views are swapped.
        super.setStreamItem(stream, item);

        final List<ActivityEvent> activities = stream.getActivities(item);
        if (activities.size() == 1) {
            final Place place = activities.get(0).getObject(stream, Stream.ActivityContext.DIRECT, Place.class);

            // If the place does not resolve, the card is hidden and neither listener opens a place.
            if (place != null) {
                mSingleCard.setPlace(place);
            }
            mSingleCard.setVisibility(place != null ? VISIBLE : GONE);
            // The card gets its own listener in addition to mOnClickListener, so a tap on the card
            // and the view-level handler both open the same place.
            mSingleCard.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick( View v)
                {
                    if (place != null) {
                        onPlaceClick(place);
                    }
                }
            });
            // Reassigned on every bind so the handler never points at a previous item's place.
            mOnClickListener = new OnClickListener()
            {
                @Override
                public void onClick( View v)
                {
                    if (place != null) {
                        onPlaceClick(place);
                    }
                }
            };


            mList.setVisibility(GONE);
        } else {
            // Places that do not resolve are dropped, so the list can be shorter than activities;
            // an empty activities list also lands here and gives an empty carousel.
            final List<Place> places = new ArrayList<>();
            for ( ActivityEvent activity : activities) {
                final Place place = activity.getObject(stream, Stream.ActivityContext.DIRECT, Place.class);
                if (place != null) {
                    places.add(place);
                }
            }

            mList.setPlaces(places);
            // The total comes from the set count, not places.size(), so the carousel can show more
            // than it was given.
            mList.setTotalCount(item.mSetCount);
            // The callback ignores the list it receives and opens the whole item.
            // StreamLikePlaceView.this is needed because the anonymous Listener has a method with
            // the same name.
            mList.setListener(new StreamPlaceCarousel.Listener()
            {
                @Override
                public void onViewMoreClick( List<Place> placesList)
                {
                    StreamLikePlaceView.this.onViewMoreClick(stream, item);
                }
            });
            mOnClickListener = new OnClickListener()
            {
                @Override
                public void onClick( View v)
                {
                    onViewMoreClick(stream, item);
                }
            };

            mList.setVisibility(VISIBLE);
            mSingleCard.setVisibility(GONE);
        }
    }
}
