/*
 * Renders a tooltip view (avatar plus formatted text) and pushes a bitmap snapshot of it onto a
 * map Marker. Callers fill it with populateFromActivityItem or populateFromDeal, then call
 * presentOnMarker, which stores the marker and draws the snapshot. An activity avatar can arrive
 * later from Volley, so the image callback redraws the snapshot into the stored marker. Each
 * populate call first cancels any pending avatar request, so a late response for a previous item
 * cannot overwrite the new content.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.citymapsengine.Marker;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.ViewUtils;

public class PersonalizationTooltip extends FrameLayout {

    /**
     * Holds the in-flight avatar request, or null when none is pending; cancelImageRequest cancels
     * it and resets it to null.
     */
    private ImageLoader.ImageContainer mImageContainer;
    
    ImageView mAvatar;

    private TextView mTextView;

    /**
     * Receives the bitmap snapshots. It is null until presentOnMarker runs, and while it is null
     * updateMarker does nothing.
     */
    Marker mMarker;

    public PersonalizationTooltip(Context context) {
        super(context);
        init(context);
    }

    public PersonalizationTooltip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PersonalizationTooltip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void cancelImageRequest() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }

    private void init(Context context) {
        inflate(context, R.layout.view_quickview, this);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mTextView = (TextView) findViewById(R.id.quickview_value);
        mTextView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.qfgreen_default));
    }

    /**
     * Draws the view's current state into a bitmap via ViewUtils and hands it to the marker. A
     * change to the text or avatar only appears on the marker after this runs again.
     */
    final void updateMarker() {
        if (mMarker != null) {
            Bitmap bitmap = ViewUtils.generateBitmapFromView(this);
            mMarker.loadImageFromBitmap(bitmap);
        }
    }

    public void populateFromActivityItem(ActivityItem item) {
        cancelImageRequest();

        // The format string receives the literal "username" and the user's name. The result is
        // parsed as HTML with a trailing space so that the activity text appended after it is
        // separated from it.
        String s = getContext().getString(R.string.quickview_item, "username", item.mUser.mUsername);

        Spanned preStr = Html.fromHtml(s + " ");

        CharSequence str = item.getQuickviewActivityString(getContext());
        // When the item has no quickview string, a generic ambiguous-activity message follows the
        // username prefix instead.
        if (str == null) {
            mTextView.setText(TextUtils.concat(preStr, getContext().getString(R.string.activity_user_ambiguous_activity)));
        } else {
            mTextView.setText(TextUtils.concat(preStr,str));
        }


        // Avatar size comes from the dimension resource.
        int size = (int)getContext().getResources().getDimension(R.dimen.quickview_profile_image_size);

        String imageUrl = item.mUser.getAvatarUrlForSize(size, size);

        // The default avatar is set first so it shows while the request is pending. It stays if
        // the request fails, since onErrorResponse does nothing.
        mAvatar.setImageResource(R.drawable.default_avatar_white);
        if (!TextUtils.isEmpty(imageUrl)) {
            mImageContainer = VolleyManager.getInstance(getContext()).getImageLoader().get(
                    item.mUser.getAvatarUrlForSize(size, size),
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // A null bitmap is ignored, leaving the default avatar in place until
                            // a real image arrives.
                            if (response.getBitmap() != null) {
                                mAvatar.setImageBitmap(response.getBitmap());

                                // Update marker!
                                if (mMarker != null) {
                                    updateMarker();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, "circle");
        }
    }
    
    /**
     * Deals use a bundled icon instead of a remote avatar, chosen by whether the deal is an event.
     * Cancelling first stops an earlier activity item's avatar from replacing this icon. The
     * marker is not redrawn here; presentOnMarker does that.
     */
    public void populateFromDeal(Deal deal) {
        cancelImageRequest();

        mTextView.setText(deal.mLabel);
        if (deal.isEvent()) {
            mAvatar.setImageResource(R.drawable.ic_pdw_event);
        } else {
            mAvatar.setImageResource(R.drawable.ic_pdw_location);
        }
    }

    /**
     * Holds this view's lock while the marker is set and the snapshot is drawn. The view should
     * already be populated, because the snapshot captures whatever it currently shows.
     */
    public void presentOnMarker(Marker marker) {
        synchronized (PersonalizationTooltip.this) {
            mMarker = marker;

            updateMarker();
        }
    }
}
