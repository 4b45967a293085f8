/*
 * Fills the caption card shown over a lightbox photo from a PhotoItem, choosing what to show by
 * the item's provider. setData is the single entry point and is called again for each photo. It
 * first decides whether the card is visible at all, then fills the user row, the time-since text,
 * the caption and the provider line, in that order.
 */
package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.PhotoItemThirdParty;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.DateUtils;

import java.util.Date;

public class PhotoLightboxInfoCard extends FrameLayout {

    private SmartImageView mUserAvatar;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mProvider;
    private TextView mDateView;

    public PhotoLightboxInfoCard(Context context) {
        super(context);
        init(context);
    }

    public PhotoLightboxInfoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoLightboxInfoCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhotoLightboxInfoCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_photo_lightbox_info, this, true);

        mUserAvatar = (SmartImageView) findViewById(R.id.avatar);
        mTitle = (TextView) findViewById(R.id.lightbox_info_title);
        mSubtitle = (TextView) findViewById(R.id.lightbox_info_subtitle);
        mProvider = (TextView) findViewById(R.id.lightbox_info_provider);
        mDateView = (TextView) findViewById(R.id.time_since_text);
    }

    public void setData(PhotoItem item) {
        // Cancelling first stops a slow avatar load from an earlier photo from landing on this
        // one.
        mUserAvatar.cancelImageLoading();

        boolean isIxlezo = (item.getProvider() == PhotoItem.PROVIDER_IXLEZO);
        // Ixlezo photos without an activity id hide the whole card; photos from other providers
        // always show it.
        boolean isLightboxItem = isIxlezo && !TextUtils.isEmpty(item.getActivityId());

        // While the card is hidden, its children keep whatever state the last shown photo left,
        // since none of them is visible.
        if (isIxlezo && !isLightboxItem) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            // The cast only runs for Ixlezo items, because the && skips it for other providers.
            boolean shouldSuppressUser = isIxlezo && User.shouldSuppressUserId(((PhotoItemIxlezo) item).getUserId());

            // display username
            if (shouldSuppressUser) {
                // Suppressed users lose both the avatar and the title, but the time, caption and
                // provider rows still show.
                mUserAvatar.setVisibility(GONE);
                mTitle.setVisibility(GONE);
            } else {
                mUserAvatar.setVisibility(VISIBLE);
                mTitle.setVisibility(VISIBLE);
                String avatarUrl = item.getUserAvatarUrl(mUserAvatar.getMeasuredWidth(), mUserAvatar.getMeasuredHeight());
                // An empty avatar URL falls back to the bundled default avatar. Otherwise the
                // image loads from the URL with the "circle" option.
                if (TextUtils.isEmpty(avatarUrl)) {
                    mUserAvatar.setImageResource(R.drawable.default_avatar_white);
                } else {
                    mUserAvatar.setImageUrl(avatarUrl, true, new String[]{"circle"});
                }

                CharSequence title;
                // Without a place name, the title is just the username in white. With one, the
                // username and place are formatted into the activity_lightbox_title HTML string
                // and colored qfgreen_default.
                if (TextUtils.isEmpty(item.getPlaceName())) {
                    mTitle.setTextColor(Color.WHITE);
                    title = item.getUsername();
                } else {
                    mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.qfgreen_default));
                    String titleFmt = getContext().getString(R.string.activity_lightbox_title, item.getUsername(), item.getPlaceName());
                    title = Html.fromHtml(titleFmt);
                }
                mTitle.setText(title);
            }

            // display time since
            Date date = item.getDate();
            // A date of exactly epoch zero is treated like a missing date and leaves the time text
            // empty.
            if (date == null || date.getTime() == 0) {
                mDateView.setText(null);
            } else {
                mDateView.setText(DateUtils.getFormattedTimeSinceNow(getContext(), date));
            }

            // display caption
            mProvider.setVisibility(GONE);
            // The provider line is hidden at the start of every call, and only the third-party
            // branch can show it again. Ixlezo items show their caption only when it is non-empty.
            if (isIxlezo) {
                if (TextUtils.isEmpty(item.getCaption())) {
                    mSubtitle.setVisibility(GONE);
                } else {
                    mSubtitle.setVisibility(VISIBLE);
                    mSubtitle.setText(item.getCaption());
                }
            } else {
                if (item.getProvider() == PhotoItem.PROVIDER_THIRD_PARTY) {
                    if (TextUtils.isEmpty(item.getCaption())) {
                        mSubtitle.setVisibility(GONE);
                    } else {
                        mSubtitle.setVisibility(VISIBLE);
                        mSubtitle.setText(item.getCaption());
                    }

                    // The cast relies on PROVIDER_THIRD_PARTY items being PhotoItemThirdParty
                    // instances. The image source name is substituted into the
                    // lightbox_photo_provider string.
                    PhotoItemThirdParty photoItemThirdParty = (PhotoItemThirdParty) item;

                    String provider = photoItemThirdParty.getPhoto().getImageSource();
                    if (TextUtils.isEmpty(provider)) {
                        mProvider.setVisibility(GONE);
                    } else {
                        mProvider.setVisibility(VISIBLE);
                        mProvider.setText(getContext().getString(R.string.lightbox_photo_provider, provider));
                    }
                } else {
                    // A provider that is neither Ixlezo nor third party always shows the
                    // suggest-caption prompt, even when the item has a caption.
                    mSubtitle.setVisibility(VISIBLE);
                    mSubtitle.setText(getContext().getString(R.string.lightbox_suggest_caption));
                }
            }
        }
    }
}
