/*
 * A card that shows either a place or a user collection in the same four children: an image, a
 * name and two content lines. The children are looked up in onFinishInflate, so the card has to be
 * inflated from a layout with those ids before setPlace or setCollection is called. setPlace fills
 * the first category and a city/state line. setCollection fills the description and hides the
 * second line.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Category;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.Locale;

public class StreamCardView extends CardView {

    /**
     * These stay null if the card is constructed in code without inflation, and the setters would
     * then fail.
     */
    private TextView mName;
    private SmartImageView mImage;
    private TextView mContent1;
    private TextView mContent2;

    public StreamCardView(Context context) {
        this(context, null);
    }

    public StreamCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mName = (TextView) findViewById(R.id.name);
        mImage = (SmartImageView) findViewById(R.id.image);
        mContent1 = (TextView) findViewById(R.id.content1);
        mContent2 = (TextView) findViewById(R.id.content2);
    }

    public void setPlace(Place place) {
        // Shows the placeholder first, so a reused card does not keep its previous picture while
        // the new URL is requested.
        mImage.setImageResource(R.drawable.image_placeholder_grey);
        mImage.setImageUrl(place.getIxlezoImageUrl(getContext()), true);

        mName.setText(place.getName());

        // Only the first category is shown. A place with no categories clears the line, so a
        // reused card shows no stale text.
        if (CollectionUtils.isEmpty(place.mCategories)) {
            mContent1.setText(null);
        } else {
            Category category = place.mCategories.get(0);
            mContent1.setText(category.getName());
        }

        String city = place.mCity;
        String state = place.mState;
        boolean hasCity = !TextUtils.isEmpty(city);
        boolean hasState = !TextUtils.isEmpty(state);
        // Made visible again because setCollection may have hidden this line on a reused card.
        mContent2.setVisibility(View.VISIBLE);
        // For example, city Austin and state TX give "Austin, TX". If only one is present, it is
        // shown alone. If neither is present, the line stays visible with empty text.
        if (hasCity && hasState) {
            mContent2.setText(String.format(Locale.US, "%s, %s", city, state));
        } else if (hasCity) {
            mContent2.setText(city);
        } else if (hasState) {
            mContent2.setText(state);
        } else {
            mContent2.setText(null);
        }
    }

    public void setCollection(UserCollection collection) {
        mImage.setImageResource(R.drawable.image_placeholder_grey);
        mImage.setImageUrl(collection.mCoverImageUrl, true);

        mName.setText(collection.getName());
        mContent1.setText(collection.mDescription);

        // setPlace is what makes this line visible again.
        mContent2.setVisibility(View.GONE);
    }
}
