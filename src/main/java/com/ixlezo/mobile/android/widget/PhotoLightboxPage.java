/*
 * One page of the photo lightbox: a black background holding the photo and an info card overlay.
 * setData loads the photo and passes the item on to the card. Taps on the image or on the page
 * itself go to the Listener. setShowInterface and toggleInterface fade the card's alpha and track
 * the shown state in mShowingInterface.
 */
package com.ixlezo.mobile.android.widget;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.util.ViewUtils;

public class PhotoLightboxPage extends RelativeLayout {

    /**
     * Size argument passed to PhotoItem.getPhotoUrl for every photo this page loads.
     */
    static final int MAX_IMAGE_SIZE = 1500;

    Listener mListener;

    private PhotoItem mPhotoItem;
    private SmartImageView mImageView;
    private PhotoLightboxInfoCard mInfoCard;
    /**
     * Starts true, so the first toggleInterface call hides the card. Only setShowInterface changes
     * it.
     */
    private boolean mShowingInterface = true;
    /**
     * The running fade, kept so that a new request can cancel it. It is null when no fade was
     * started or after a cancel.
     */
    private ObjectAnimator mInfoCardAlphaAnimation;

    public PhotoLightboxPage(Context context) {
        super(context);
        init(context);
    }

    public PhotoLightboxPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoLightboxPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhotoLightboxPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private static int getNavigationBarHeight(Context context) {
        Point point = ViewUtils.getNavigationBarSize(context);
        return point.y;
    }

    private void init(Context context) {
        inflate(context, R.layout.item_photo_lightbox, this);
        setBackgroundColor(Color.BLACK);

        mImageView = (SmartImageView) findViewById(R.id.lightbox_image);
        mInfoCard = (PhotoLightboxInfoCard) findViewById(R.id.info_card);
        int navigationBarHeight = getNavigationBarHeight(getContext());
        // Bottom padding equal to the navigation bar's height keeps the card's content clear of
        // that strip at the bottom of the page.
        mInfoCard.setPadding(0, 0, 0, navigationBarHeight);

        // The image and the page both forward taps, so a tap counts whether it lands on the photo
        // or around it. When no listener is set, taps are ignored.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
    }

    public PhotoItem getPhotoItem() {
        return mPhotoItem;
    }

    public boolean isShowingInterface() {
        return mShowingInterface;
    }

    public void setCallbacks(Listener listener) {
        mListener = listener;
    }

    public void setData(PhotoItem item) {
        mPhotoItem = item;
        mImageView.setPlaceholderDrawable(ContextCompat.getDrawable(getContext(), R.drawable.image_placeholder));
        mImageView.setImageUrl(mPhotoItem.getPhotoUrl(MAX_IMAGE_SIZE), true);
        mImageView.setAnimateWhenImmediate(false);
        mInfoCard.setData(mPhotoItem);
    }

    public void setShowInterface(boolean shown, boolean animate) {
        mShowingInterface = shown;

        if (mInfoCardAlphaAnimation != null) {
            mInfoCardAlphaAnimation.cancel();
            mInfoCardAlphaAnimation = null;
        }

        // The fade starts from the card's current alpha, so a half-finished fade that is cancelled
        // and reversed continues from where it stopped.
        float alpha1 = mInfoCard.getAlpha();
        float alpha2 = mShowingInterface ? 1.0f : 0f;

        if (!animate) {
            mInfoCard.setAlpha(alpha2);
        } else {
            int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mInfoCardAlphaAnimation = ObjectAnimator.ofFloat(mInfoCard, "alpha", alpha1, alpha2);
            // The duration scales with the distance left to travel. For example, if the short
            // animation time is 200 ms and the card sits at alpha 0.25 when asked to show, the
            // fade lasts 200 × 0.75 = 150 ms.
            mInfoCardAlphaAnimation.setDuration((long)(duration * Math.abs(alpha1 - alpha2)));
            mInfoCardAlphaAnimation.start();
        }
    }

    /**
     * Flips the stored flag rather than reading the card's alpha, so calling it mid-fade reverses
     * the fade.
     */
    public void toggleInterface(boolean animated) {
        setShowInterface(!mShowingInterface, animated);
    }

    public interface Listener {
        void onClick();
    }
}
