/*
 * A card for a place's events section that builds itself like the deals card: each constructor
 * calls init, which inflates the events content layout into the card and applies the shared
 * elevation, compat padding and corner settings from resources.
 */
package com.ixlezo.mobile.android.view.cards;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ixlezo.mobile.android.R;

public class PlaceDetailsEventsCard extends CardView {
    public PlaceDetailsEventsCard(Context context) {
        super(context);
        init(context);
    }

    public PlaceDetailsEventsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaceDetailsEventsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        addView(LayoutInflater.from(context).inflate(R.layout.place_details_events_card_content, this, false));
        Resources res = context.getResources();
        setCardElevation(res.getDimensionPixelOffset(R.dimen.explore_card_default_elevation));
        setMaxCardElevation(res.getDimensionPixelOffset(R.dimen.explore_card_max_elevation));
        setUseCompatPadding(res.getBoolean(R.bool.explore_card_use_compat_padding));
        // Turning off corner overlap prevention stops CardView from padding the content inward to
        // clear the rounded corners on older platform versions.
        setPreventCornerOverlap(false);
        invalidate();
        requestLayout();
    }
}
