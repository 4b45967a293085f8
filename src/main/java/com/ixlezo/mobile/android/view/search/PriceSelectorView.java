/*
 * Lets the user toggle any combination of four price levels, numbered 1 to 4, each shown by a
 * TextView found in onFinishInflate. The chosen levels live in mSelectedPrices. Both clicks and
 * setPrice update that set and then restyle the matching view, but only clicks notify the
 * listener. The callback carries no arguments, so callers read the current choice through
 * getPrices.
 */
package com.ixlezo.mobile.android.view.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.GraphicsUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class PriceSelectorView extends LinearLayout implements View.OnClickListener {

    TextView mPrice1, mPrice2, mPrice3, mPrice4;
    /**
     * Selected price levels; a HashSet, so each level appears at most once.
     */
    HashSet<Integer> mSelectedPrices = new HashSet<>();
    OnPriceChangedListener mOnPriceChangedListener;

    public PriceSelectorView(Context context) {
        super(context);
    }

    public PriceSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PriceSelectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPrice1 = (TextView)findViewById(R.id.price_1);
        mPrice2 = (TextView)findViewById(R.id.price_2);
        mPrice3 = (TextView)findViewById(R.id.price_3);
        mPrice4 = (TextView)findViewById(R.id.price_4);

        mPrice1.setOnClickListener(this);
        mPrice2.setOnClickListener(this);
        mPrice3.setOnClickListener(this);
        mPrice4.setOnClickListener(this);

        // Styles each view from the current set so the look matches mSelectedPrices once the views
        // exist.
        setSelected(mPrice1, mSelectedPrices.contains(1));
        setSelected(mPrice2, mSelectedPrices.contains(2));
        setSelected(mPrice3, mSelectedPrices.contains(3));
        setSelected(mPrice4, mSelectedPrices.contains(4));
    }

    /**
     * Selected views get white text, with an outlined left drawable for the first level, an
     * outlined right drawable for the last, and solid primary color for the middle two. Unselected
     * views get secondary text on a transparent background. The selectable-item background helper
     * runs last, after the background has been replaced.
     */
    private void setSelected(TextView tv, boolean isSelected) {
        if (isSelected) {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            if (tv.getId() == R.id.price_1) {
                tv.setBackgroundResource(R.drawable.background_outline_blue_left);
            } else if (tv.getId() == R.id.price_4) {
                tv.setBackgroundResource(R.drawable.background_outline_blue_right);
            } else {
                tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_primary));
            }
        } else {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color_secondary));
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        GraphicsUtils.setSelectableItemBackground(tv);
    }

    public interface OnPriceChangedListener {
        void onPriceChanged();
    }

    public void setOnPriceChangedListener(OnPriceChangedListener onPriceChangedListener) {
        mOnPriceChangedListener = onPriceChangedListener;
    }

    @Override
    public void onClick(View v) {
        // Only the four price views register this listener here, so priceInt ends up 1 to 4 for
        // their clicks.
        int priceInt = 0;
        switch (v.getId()) {
            case R.id.price_1:
                priceInt = 1;
                break;
            case R.id.price_2:
                priceInt = 2;
                break;
            case R.id.price_3:
                priceInt = 3;
                break;
            case R.id.price_4:
                priceInt = 4;
                break;
        }

        // Toggle, e.g. with {2} selected, clicking price_2 gives {} and clicking price_3 gives {2,
        // 3}.
        if (mSelectedPrices.contains(priceInt)) {
            mSelectedPrices.remove(priceInt);
        } else {
            mSelectedPrices.add(priceInt);
        }
        setSelected((TextView)v, mSelectedPrices.contains(priceInt));

        // Fires after the set and the styling are updated, so getPrices inside the callback
        // already sees the new choice.
        if (mOnPriceChangedListener != null) {
            mOnPriceChangedListener.onPriceChanged();
        }
    }

    /**
     * Returns a copy, so callers can change the list without touching the selection; the order
     * follows the HashSet and is not guaranteed to be sorted.
     */
    public ArrayList<Integer> getPrices() {
        return new ArrayList<>(mSelectedPrices);
    }

    /**
     * Stores any int in the set but restyles only levels 1 to 4, and does not call the listener.
     * The views must already be found, since setSelected uses them.
     */
    public void setPrice(int price, boolean isSelected) {
        if (isSelected) {
            mSelectedPrices.add(price);
        } else {
            mSelectedPrices.remove(price);
        }
        switch (price) {
            case 1:
                setSelected(mPrice1, isSelected);
                break;
            case 2:
                setSelected(mPrice2, isSelected);
                break;
            case 3:
                setSelected(mPrice3, isSelected);
                break;
            case 4:
                setSelected(mPrice4, isSelected);
                break;
        }
    }
}
