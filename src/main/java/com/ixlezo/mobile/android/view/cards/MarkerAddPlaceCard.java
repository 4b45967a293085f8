package com.ixlezo.mobile.android.view.cards;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.view.LikeReplyView;

/**
 * Card that contains a {@link PlaceCardView} and potentially a {@link LikeReplyView}
 */

public class MarkerAddPlaceCard extends FrameLayout {

    /** The place it represents */
    private Place mPlace;

    /** The current activity this place is represented in */
    private ActivityItem mActivityItem;

    /** The user's location */
    private LonLat mUserPosition;

    /** The like reply view */
    private LikeReplyView mLikeReplyView;

    /** The places card */
    private PlaceCardView mPlaceCardView;

    /** Current stream if a like reply view is provided */
    private Stream mStream;

    /** Current activity event if a like reply view is provided */
    private ActivityEvent mActivityEvent;

    /** Listener for tipping if a like reply view is provided */
    private LikeReplyView.OnTipListener mOnTipListener;


    /**
     * Constructors do no setup. Child views are built in onFinishInflate, so this card works only
     * when inflated from XML.
     */
    public MarkerAddPlaceCard(Context context) {
        super(context);
    }

    public MarkerAddPlaceCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerAddPlaceCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MarkerAddPlaceCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated without attaching to this layout. It is handed to the place card as its footer
        // instead.
        mLikeReplyView =
                (LikeReplyView) LayoutInflater.from(getContext()).inflate(R.layout.view_like_reply, this, false);
        // Adds eight dp below the layout's own bottom padding.
        mLikeReplyView.setPadding(
                mLikeReplyView.getPaddingLeft(),
                mLikeReplyView.getPaddingTop(),
                mLikeReplyView.getPaddingRight(),
                mLikeReplyView.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.eight_dp));

        mPlaceCardView = new PlaceCardView(getContext());
        ((FrameLayout) findViewById(R.id.place_card)).addView(mPlaceCardView);

        // setPlace may have been called before inflation finished; its stored values are applied
        // now.
        if (mPlace != null) {
            mPlaceCardView.setPlace(mPlace, mActivityItem, mUserPosition);
            mPlaceCardView.setFooterView(mLikeReplyView);
        }

        // Set up only when both stream and event are known. The tip listener may be null.
        if (mStream != null && mActivityEvent != null) {
            mLikeReplyView.setup(mStream, mActivityEvent, mOnTipListener);
        }
    }

    /**
     * Assigns fields for a place and if necessary updates previously assigned {@link PlaceCardView}
     * @param place The place to assign
     * @param item The current activity item should the place have an activity item as well
     * @param userPosition The user's location
     */
    public void setPlace(Place place, ActivityItem item, LonLat userPosition) {
        mPlace = place;
        mActivityItem = item;
        mUserPosition = userPosition;
        // Before inflation the values are only stored; onFinishInflate applies them.
        if (mPlaceCardView != null) {
            mPlaceCardView.setPlace(mPlace, mActivityItem, mUserPosition);
            mPlaceCardView.setFooterView(mLikeReplyView);
        }
    }

    /**
     * Assigns the data for the like reply view and sets it up if it already exists
     * @param stream the stream associated with this
     * @param activityEvent the activity event to show
     * @param onTipListener listener for tipping
     */
    public void setupLikeReplyView(Stream stream, ActivityEvent activityEvent, LikeReplyView.OnTipListener onTipListener) {
        mStream = stream;
        mActivityEvent = activityEvent;
        mOnTipListener = onTipListener;
        // Null until onFinishInflate runs, which then applies the stored values.
        if (mLikeReplyView != null) {
            mLikeReplyView.setup(mStream, mActivityEvent, mOnTipListener);
        }
    }
}
