/*
 * Star rating picker over five ImageViews. Picking star n stores n in mRatingInt and fills stars 1
 * through n, while picking the current star again resets the rating to NO_RATING and leaves all
 * stars empty. onFinishInflate looks up the stars and registers this view as their click handler.
 * onClick empties every star, toggles the rating, notifies the listener with the new value and
 * then refills the stars. setRating sets the value and the fill without notifying.
 */
package com.ixlezo.mobile.android.view.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlezo.mobile.android.R;

public class RatingSelectorView extends LinearLayout implements View.OnClickListener {

    private ImageView mRating1, mRating2, mRating3, mRating4, mRating5;

    //-1 means no rating set
    public static final int NO_RATING = -1;
    /**
     * Starts with no rating.
     */
    private int mRatingInt = NO_RATING;
    private OnRatingChangedListener mOnRatingChangedListener;

    public RatingSelectorView(Context context) {
        super(context);
    }

    public RatingSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatingSelectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRating1 = (ImageView)findViewById(R.id.rating_1);
        mRating2 = (ImageView)findViewById(R.id.rating_2);
        mRating3 = (ImageView)findViewById(R.id.rating_3);
        mRating4 = (ImageView)findViewById(R.id.rating_4);
        mRating5 = (ImageView)findViewById(R.id.rating_5);

        mRating1.setOnClickListener(this);
        mRating2.setOnClickListener(this);
        mRating3.setOnClickListener(this);
        mRating4.setOnClickListener(this);
        mRating5.setOnClickListener(this);
    }

    private void setSelected(ImageView iv, boolean isSelected) {
        if (isSelected) {
            iv.setImageResource(R.drawable.icon_star_rating_full_large);
        } else {
            iv.setImageResource(R.drawable.icon_star_rating_empty_large);
        }
    }

    @Override
    public void onClick(View v) {
        // Empties all stars first so the fill below only has to add stars; without this, lowering
        // the rating would leave the higher stars filled.
        setSelected(mRating1, false);
        setSelected(mRating2, false);
        setSelected(mRating3, false);
        setSelected(mRating4, false);
        setSelected(mRating5, false);

        // Example: with rating 3, tapping rating_3 gives NO_RATING and tapping rating_5 gives 5.
        // An id not listed leaves the rating unchanged.
        switch (v.getId()) {
            case R.id.rating_1:
                if (mRatingInt != 1) {
                    mRatingInt = 1;
                } else {
                    mRatingInt = NO_RATING;
                }
                break;
            case R.id.rating_2:
                if (mRatingInt != 2) {
                    mRatingInt = 2;
                } else {
                    mRatingInt = NO_RATING;
                }
                break;
            case R.id.rating_3:
                if (mRatingInt != 3) {
                    mRatingInt = 3;
                } else {
                    mRatingInt = NO_RATING;
                }
                break;
            case R.id.rating_4:
                if (mRatingInt != 4) {
                    mRatingInt = 4;
                } else {
                    mRatingInt = NO_RATING;
                }
                break;
            case R.id.rating_5:
                if (mRatingInt != 5) {
                    mRatingInt = 5;
                } else {
                    mRatingInt = NO_RATING;
                }
                break;
        }

        // The listener runs before the stars are refilled, so during the callback every star still
        // shows empty.
        if (mOnRatingChangedListener != null) {
            mOnRatingChangedListener.onRatingChanged(getRating());
        }

        // Skipped when the tap cleared the rating, leaving all stars empty. The cases have no
        // break and fall through, so rating_4 fills stars 4, 3, 2 and 1.
        if (mRatingInt != NO_RATING) {
            switch (v.getId()) {
                case R.id.rating_5:
                    setSelected(mRating5, true);
                case R.id.rating_4:
                    setSelected(mRating4, true);
                case R.id.rating_3:
                    setSelected(mRating3, true);
                case R.id.rating_2:
                    setSelected(mRating2, true);
                case R.id.rating_1:
                    setSelected(mRating1, true);
            }
        }
    }

    /**
     * Returns 1 to 5 after a click, or NO_RATING when nothing is chosen; setRating can store other
     * values.
     */
    public int getRating() {
        return mRatingInt;
    }

    public void setRating(int rating) {
        // Values above 5 are clamped to 5. Values below 1, including NO_RATING and 0, are stored
        // as given and leave every star empty because no case matches.
        if (rating > 5) {
            rating = 5;
        }
        mRatingInt = rating;

        setSelected(mRating1, false);
        setSelected(mRating2, false);
        setSelected(mRating3, false);
        setSelected(mRating4, false);
        setSelected(mRating5, false);

        // Falls through the same way as in onClick, e.g. rating 3 fills stars 3, 2 and 1. Unlike a
        // click, no listener is called here.
        switch (mRatingInt) {
            case 5:
                setSelected(mRating5, true);
            case 4:
                setSelected(mRating4, true);
            case 3:
                setSelected(mRating3, true);
            case 2:
                setSelected(mRating2, true);
            case 1:
                setSelected(mRating1, true);
        }
    }

    public interface OnRatingChangedListener {
        void onRatingChanged(int newRating);
    }

    public void setOnRatingChangedListener(OnRatingChangedListener onRatingChangedListener) {
        mOnRatingChangedListener = onRatingChangedListener;
    }
}
