/*
 * A card that inflates its own layout and applies the same elevation, compat padding and corner
 * settings as the explore cards. Its only behaviour is a dismiss button, whose click handler the
 * caller supplies.
 */
package com.ixlezo.mobile.android.view.cards;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ixlezo.mobile.android.R;

public class ImportFoursquareCard extends CardView {

    private Button mDismissButton;

    public ImportFoursquareCard(Context context) {
        super(context);
        init(context);
    }

    public ImportFoursquareCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImportFoursquareCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.card_foursquare_import, this);
        // Kept so setDismissOnClickListener can attach the caller's handler. A layout without a
        // Button of this id makes this cast or that later call fail.
        mDismissButton = (Button) findViewById(R.id.dismiss_button);

        Resources resources = context.getResources();
        setCardElevation(resources.getDimensionPixelOffset(R.dimen.explore_card_default_elevation));
        setMaxCardElevation(resources.getDimensionPixelOffset(R.dimen.explore_card_max_elevation));
        setUseCompatPadding(resources.getBoolean(R.bool.explore_card_use_compat_padding));
        setPreventCornerOverlap(false);
    }

    public void setDismissOnClickListener(View.OnClickListener l) {
        mDismissButton.setOnClickListener(l);
    }
}
