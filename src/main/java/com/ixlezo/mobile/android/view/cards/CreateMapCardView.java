/*
 * Shows a fixed card that opens the collection editing screen when tapped. It binds no data, so
 * setData only cancels pending image requests and then runs the empty bind.
 */
package com.ixlezo.mobile.android.view.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.contentcreation.CollectionEditActivity;

/**
 * View for a Create Map card.
 */
public class CreateMapCardView extends ExploreCardView<CardType> {

    private Intent mIntent;

    public CreateMapCardView(Context context) {
        super(context);
    }

    public CreateMapCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateMapCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        // Runs from the base constructor, before this class's field initializers. It inflates the
        // card layout into this view, then applies the shared card styling and click routing.
        inflate(context, R.layout.card_create_map, this);
        super.init(context);
        setOnCardClickListener(new OnCardClickListener<CreateMapCardView>() {
            @Override
            public void onCardClick(CreateMapCardView card) {
                Intent i = CollectionEditActivity.getIntent(getContext(), null, false, false);
                getContext().startActivity(i);
            }
        });
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public void onBindView(CardType data) {
    }
}
