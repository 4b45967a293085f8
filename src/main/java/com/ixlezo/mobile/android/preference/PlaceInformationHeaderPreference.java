/*
 * A place header preference that swaps the default row layout for its own. On each bind it saves
 * the image, title and address views so callers can fill them through the getters, then passes the
 * bound view to an optional listener. The getters return null until the first bind and refer to
 * the latest bound views afterwards.
 */
package com.ixlezo.mobile.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class PlaceInformationHeaderPreference extends Preference {

    private TextView mAddressView;
    private SmartImageView mImageView;
    private OnViewBoundListener mOnViewBoundListener;
    private TextView mTitleView;

    /**
     * Only the two-argument constructor used for XML inflation is defined.
     */
    public PlaceInformationHeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        if (getContext() == null) {
            return super.onCreateView(parent);
        } else {
            // The view built by super.onCreateView is discarded. The header layout is inflated
            // without attaching it, leaving the parent to add the returned view.
            super.onCreateView(parent);
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.preference_layout_place_info_header, parent, false);
        }
    }

    @Override
    protected void onBindView(View preferenceView) {
        super.onBindView(preferenceView);

        // Save the views so people can set them
        mImageView = (SmartImageView)preferenceView.findViewById(R.id.place_info_image);
        mTitleView = (TextView)preferenceView.findViewById(R.id.place_info_title);
        mAddressView = (TextView)preferenceView.findViewById(R.id.place_info_address);

        // The listener runs after the fields are set, so it can use the getters inside its
        // callback.
        if (mOnViewBoundListener != null) {
            mOnViewBoundListener.onViewBound(preferenceView);
        }
    }

    public OnViewBoundListener getOnViewBoundListener() {
        return mOnViewBoundListener;
    }

    public void setOnViewBoundListener(OnViewBoundListener listener) {
        // Takes effect on the next bind, and null turns the callback off.
        mOnViewBoundListener = listener;
    }

    public SmartImageView getImageView() {
        return mImageView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getAddressView() {
        return mAddressView;
    }

    public interface OnViewBoundListener {
        void onViewBound(View preferenceView);
    }
}
