package com.ixlezo.mobile.android.view.cards;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

/**
 * Card holding the place-details events layout, set up the same way as the deals card.
 */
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
        // Inflating with attach false and then calling addView adds the content exactly once as a
        // direct child.
        addView(LayoutInflater.from(context).inflate(2130968655, this, false));
        Resources res = context.getResources();
        setCardElevation(res.getDimensionPixelOffset(2131493053));
        setMaxCardElevation(res.getDimensionPixelOffset(2131493055));
        setUseCompatPadding(res.getBoolean(2131427343));
        // Elevation and padding change after construction, so the card is redrawn and measured
        // again.
        setPreventCornerOverlap(false);
        invalidate();
        requestLayout();
    }
}
