/*
 * Drives a place's photo pager header by merging two photo sources and reporting page swipes to
 * analytics. Ixlezo comments and third-party photos arrive separately through their setters. Each
 * setter replaces only its own list, and presentPhotos merges the two and hands the result to the
 * inherited pager. The placeholder view, found during inflateView, shows only while the merged
 * list is empty.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.foursquare.FoursquarePhoto;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;
import com.ixlezo.mobile.android.view.detail.DetailHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager header that shows at most five photos, with Ixlezo photos before third-party ones. A
 * placeholder image is shown when there are none.
 */
public class PlaceDetailHeader extends DetailHeader<Place> {

    /**
     * Becomes true on the first setIxlezoPhotos call, even with null or empty input, and is never
     * reset. Until then, third-party photos are held but not shown.
     */
    private boolean mIxlezoSet = false;
    private final List<Comment> mIxlezoPhotos = new ArrayList<Comment>();
    private final List<ThirdPartyPhoto> mOtherPhotos = new ArrayList<ThirdPartyPhoto>();
    private ImageView mPlaceholderImageView;

    public PlaceDetailHeader(Context context) {
        super(context);
    }

    public PlaceDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlaceDetailHeader(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View inflateView(Context context) {
        final View view = inflate(context, R.layout.place_detail_header, this);
        // presentPhotos uses this reference, so inflation has to happen before either photo setter
        // runs.
        mPlaceholderImageView = (ImageView) view.findViewById(R.id.place_detail_header_placeholder);
        return view;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        reportAnalyticsPhotoSwipe(position);
    }

    /**
     * Builds a swipe event from the inherited place data and the photo on the selected page. Any
     * missing piece leaves its field as an empty string.
     */
    private void reportAnalyticsPhotoSwipe(final int position) {
        String placeId = "";
        String placeName = "";
        String photoId = "";

        if (mData != null) {
            placeId = mData.getId();
            placeName = mData.getName();
        }

        // The photo id depends on the element type. A String is the id itself, while ActivityItem
        // and FoursquarePhoto supply their mId. Any other type, or a position out of range, leaves
        // the id empty.
        if (mPhotos != null && position >= 0 && position < mPhotos.size()) {
            final Object photo = mPhotos.get(position);
            if (photo instanceof String) {
                photoId = (String) photo;
            } else if (photo instanceof ActivityItem) {
                photoId = ((ActivityItem) photo).mId;
            } else if (photo instanceof FoursquarePhoto) {
                photoId = ((FoursquarePhoto) photo).mId;
            }
        }

        AnalyticsManager.trackEvent(getContext(), "bizdetail", "bizdetail-photoswipe", placeId,
                photoId, placeName);
    }

    /**
     * A null list counts as empty. Both setters copy the elements, so later changes to the
     * caller's list are not seen.
     */
    public void setIxlezoPhotos(final List<Comment> comments) {
        mIxlezoPhotos.clear();
        if (comments != null) {
            mIxlezoPhotos.addAll(comments);
        }
        mIxlezoSet = true;
        presentPhotos();
    }

    public void setThirdPartyPhotos(final List<ThirdPartyPhoto> photos) {
        mOtherPhotos.clear();
        if (photos != null) {
            mOtherPhotos.addAll(photos);
        }
        // Third-party photos are never shown alone before the Ixlezo set has arrived, even if
        // that set is empty.
        if (mIxlezoSet) {
            presentPhotos();
        }
    }

    private void presentPhotos() {
        // Ixlezo photos always come first, in their given order, followed by the third-party ones.
        final List<Object> photos = new ArrayList<Object>(mIxlezoPhotos.size() + mOtherPhotos.size());
        photos.addAll(mIxlezoPhotos);
        photos.addAll(mOtherPhotos);

        // GONE rather than INVISIBLE, so the placeholder takes no layout space while photos exist.
        mPlaceholderImageView.setVisibility(photos.size() == 0 ? View.VISIBLE : View.GONE);
        // The combined list is capped at five. For example, 3 Ixlezo and 4 third-party photos
        // show all 3 Ixlezo photos plus the first 2 third-party ones.
        super.setPhotos(photos.subList(0, Math.min(photos.size(), 5)));
    }

}
