/*
 * Fits the shared DetailHeader to a User: it inflates the user header layout into itself and
 * reports each size change to an optional listener after the base class has handled it. Data
 * changes go straight to the base class, and page scrolls are ignored.
 */
package com.ixlezo.mobile.android.view.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.widget.OnSizeChangedListener;

public class UserDetailHeader extends DetailHeader<User> {
    private OnSizeChangedListener mOnSizeChangedListener;

    public UserDetailHeader(Context context) {
        super(context);
    }


    public UserDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public UserDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public UserDetailHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected View inflateView(Context context) {
        // With this view as root, the layout's views are attached here and this header itself is
        // returned.
        return inflate(context, R.layout.user_detail_header, this);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The listener is called after super, so it sees the size the base class has already
        // processed.
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDataChanged(User data) {
        super.onDataChanged(data);
    }

    /**
     * Scroll progress has no effect on this header.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Passing null stops the size-change reports.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener l) {
        mOnSizeChangedListener = l;
    }
}
