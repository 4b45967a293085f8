/*
 * Shows a summary card for one Place. The view inflates its layout into itself as a vertical
 * LinearLayoutEx and looks up its four children once inflation finishes. It fills them whenever
 * setPlace receives a non-null place: the name, a combined category and price line, a rating bar
 * hidden for near-zero ratings, and a phrases line controlled by mShowingPhrases. The getters hand
 * the child views to callers.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.widget.LinearLayoutEx;

public class PlaceInfoView extends LinearLayoutEx {
    private TextView mTitleView;
    private RatingBar mRatingBar;
    private TextView mCategoryPriceView;
    private TextView mPhrasesView;

    private Place mPlace;
    /**
     * Defaults to true, so phrases are shown unless a caller turns them off before the next bind.
     */
    private boolean mShowingPhrases = true;

    public PlaceInfoView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PlaceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PlaceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Needs API 21 for the four-argument super constructor; defStyleRes reaches only the parent,
     * not init.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlaceInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.place_info_view, this);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child lookups happen here, so bindView and the getters depend on this having run;
        // before that the fields are null.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ixlezo_offwhite));
        mTitleView = (TextView) findViewById(R.id.place_info_view_name);
        mRatingBar = (RatingBar) findViewById(R.id.place_info_view_rating);
        mCategoryPriceView = (TextView) findViewById(R.id.place_info_view_category_price);
        mPhrasesView = (TextView) findViewById(R.id.place_info_view_phrases);
    }

    public Place getPlace() {
        return mPlace;
    }

    /**
     * A null place is stored but nothing is rebound, so the views keep whatever the last non-null
     * place wrote.
     */
    public void setPlace(Place place) {
        mPlace = place;
        if (place != null) {
            bindView(place);
        }
    }

    private void bindView(Place place) {
        mTitleView.setText(place.getName());

        String categoryPriceText;
        String priceString = place.getPriceString();
        String categoryString = place.getCategoryName();
        // Uses the short category name when the full name is null or empty.
        if (TextUtils.isEmpty(categoryString)) {
            categoryString = place.getCategoryShortName();
        }
        if (TextUtils.isEmpty(priceString)) {
            categoryPriceText = categoryString;
        } else {
            // Example: category Cafe and price $$ give "Cafe · $$"; an empty price leaves just
            // "Cafe".
            categoryPriceText = categoryString + " \u00b7 " + priceString;
        }
        mCategoryPriceView.setText(categoryPriceText);

        float rating = place.mFoursquareDerivedRating;
        // Ratings below 0.1, such as 0.0 for an unrated place, hide the bar; 3.5 is set on the bar
        // and shown.
        if (rating < 0.1) {
            mRatingBar.setVisibility(GONE);
        } else {
            mRatingBar.setRating(rating);
            mRatingBar.setVisibility(VISIBLE);
        }

        // Phrases appear only when the flag is on and the array exists and is non-empty; otherwise
        // the line is set to GONE and takes no space.
        if (mShowingPhrases && place.mPhrases != null && place.mPhrases.length > 0) {
            mPhrasesView.setText(place.getPhrasesString());
            mPhrasesView.setVisibility(VISIBLE);
        } else {
            mPhrasesView.setVisibility(GONE);
        }
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public RatingBar getRatingBar() {
        return mRatingBar;
    }

    public TextView getCategoryPriceView() {
        return mCategoryPriceView;
    }

    public TextView getPhrasesView() {
        return mPhrasesView;
    }

    public boolean isShowingPhrases() {
        return mShowingPhrases;
    }

    /**
     * This will only take effect on next view bind.
     */
    public void setShowingPhrases(boolean mShowingPhrases) {
        this.mShowingPhrases = mShowingPhrases;
    }
}
