/*
 * A list card that shows one place: logo, name, address, category, star rating, price and
 * distance, plus an optional line of activity text or a deal below them. Callers fill it with
 * setPlace from a Place model or with setPlaceListItem from a PlaceListItemDataInterface, then may
 * add a footer, a like/reply bar, an owner's marker prompt or a bulk-add listener. The bulk-add
 * listener and the bound place are shared state: together they decide the add/remove icon and the
 * disabled overlay, and whether tapping the card opens the place.
 */
package com.ixlezo.mobile.android.view.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.citymapsengine.ConnectivityBroadcastReceiver;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.ixlezo.mobile.android.model.place.PlaceListItemDataInterface;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.MeasurementLocale;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.TextViewLinkTouchListener;
import com.ixlezo.mobile.android.util.imagelistener.RoundedRectPhotoImageListener;
import com.ixlezo.mobile.android.view.LikeReplyView;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class PlaceCardView extends FrameLayout {

    /**
     * Fixed object type passed to the like/reply bar on every setupLikeReply call, so that bar
     * always treats its target as an activity.
     */
    private final IxlezoObject.ObjectType mObjectType = IxlezoObject.ObjectType.ACTIVITY;

    private SmartImageView mImage;
    private TextView mTitle;
    private TextView mWhatsGood;
    private TextView mAddress;
    private TextView mCategory;
    private TextView mPrice;
    private TextView mDistance;
    private TextView mActivity;
    private SmartImageView mActivityImageView;
    private RatingBar mStarRating;
    private FrameLayout mFooterView;
    private LikeReplyView mLikeReplyView;
    private View mDisabledView;

    /**
     * Last place bound through setPlace; read by the default click handler, the bulk-add button
     * and getPlace.
     */
    Place mPlace;
    ImageButton mBulkAddButton;
    /**
     * When non-null, the card is in bulk-add mode: the add/remove button is shown and a tap on the
     * card no longer opens the place.
     */
    OnBulkAddBusinessListener mOnBulkAddListener;

    public PlaceCardView(Context context) {
        super(context);
        init();
    }

    public PlaceCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaceCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Inflating with this view as the root attaches the layout's children directly to the
        // card, so the returned view is the card itself and findViewById works on either.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_place_card, this);

        mImage = (SmartImageView)view.findViewById(R.id.image);
        mTitle = (TextView)view.findViewById(R.id.title);
        mWhatsGood = (TextView)view.findViewById(R.id.whats_good);
        mAddress = (TextView)view.findViewById(R.id.address);
        mCategory = (TextView)view.findViewById(R.id.category);
        mPrice = (TextView)view.findViewById(R.id.price);
        mDistance = (TextView)view.findViewById(R.id.distance);
        mActivity = (TextView)view.findViewById(R.id.activity);
        mStarRating = (RatingBar)view.findViewById(R.id.rating_bar);
        mActivityImageView = (SmartImageView)view.findViewById(R.id.activity_image);
        mFooterView = (FrameLayout)view.findViewById(R.id.footer_view);
        mLikeReplyView = (LikeReplyView)findViewById(R.id.like_reply_view);
        mBulkAddButton = (ImageButton)findViewById(R.id.bulk_add_button);
        mDisabledView = findViewById(R.id.disabled_view);

        // The like/reply bar stays hidden until setupLikeReply is called.
        mLikeReplyView.setVisibility(View.GONE);

        // The touch listener and link movement method together let the user link built by
        // setActivityText be tapped; setOnBulkAddListener removes the touch listener again.
        mActivity.setOnTouchListener(new TextViewLinkTouchListener());
        mActivity.setMovementMethod(LinkMovementMethod.getInstance());

        setOnClickListener(mDefaultClickListener);
        GraphicsUtils.setSelectableItemBackground(mWhatsGood);

    }

    /**
     * Replaces the footer's content with the given view; a null view only hides the footer and
     * leaves its old children in place.
     */
    public void setFooterView(View v) {

        if (v != null) {
            mFooterView.removeAllViews();
            mFooterView.addView(v);
            mFooterView.setVisibility(View.VISIBLE);
        }
        else {
            mFooterView.setVisibility(View.GONE);
        }

    }

    /**
     * Binds a Place; activityItem and origin may be null. When both an activity and deals exist,
     * the activity wins; otherwise the first deal is shown; with neither, the activity area is
     * hidden.
     */
    public void setPlace(final Place place, final ActivityItem activityItem, final LonLat origin) {
        mPlace = place;
        // The grey oval is set first so a recycled card never shows the previous place's logo
        // while the new one loads or when no logo URL exists.
        mImage.setImageResource(R.drawable.oval_grey);
        int size = getResources().getDimensionPixelSize(R.dimen.mini_fab_size);
        // Without a network connection the logo comes from the offline package, looked up by logo
        // image and category icon, instead of from a URL.
        if (IxlezoEngine.getNetworkStatus() == ConnectivityBroadcastReceiver.NetworkStatus.NetworkStatusNone) {
            Bitmap offlineLogo = OfflinePackageManager.getInstance().findBusinessLogo(place.mLogoImage, place.getCategoryIcon());
            mImage.setImageBitmap(offlineLogo);
        }
        else {
            String imageUrl = Place.getLogoImageUrl(getContext(), place.mLogoImage, place.getCategoryIcon());
            if (!TextUtils.isEmpty(imageUrl)) {
                // Requests a square logo at the mini FAB size with a circle transform; an empty
                // URL leaves the grey placeholder.
                mImage.setImageUrl(imageUrl, null, size, size, true, new String[]{"circle"});
            }
        }

        mTitle.setText(place.getName());
        String address = place.getFormattedAddressString(getContext(), ", ");
        if (!TextUtils.isEmpty(address)) {
            mAddress.setVisibility(View.VISIBLE);
            mAddress.setText(address);
        }
        else {
            mAddress.setVisibility(View.GONE);
        }
        mCategory.setText(place.getCategoryName());
        float stars = place.mFoursquareDerivedRating;
        // A rating of exactly zero is taken as "no rating" and hides the bar rather than showing
        // empty stars.
        if (stars == 0) {
            mStarRating.setVisibility(View.GONE);
        }
        else {
            mStarRating.setRating(stars);
            mStarRating.setVisibility(View.VISIBLE);
        }

        // Price text is prefixed with " - " so it reads as a continuation of the category line; a
        // price of zero or less hides it.
        if (place.mPrice > 0) {
            mPrice.setText(String.format(" - %s", place.getPriceString()));
            mPrice.setVisibility(View.VISIBLE);
        }
        else {
            mPrice.setVisibility(View.GONE);
        }

        // An origin at longitude and latitude 0,0 is treated as an unknown location, the same as
        // null, so no distance is shown.
        if (origin != null && !origin.equals(new LonLat(0.0, 0.0))) {
            mDistance.setText(distanceString(getContext(), (float)place.getLocation().getDistanceMeters(origin)));
            mDistance.setVisibility(View.VISIBLE);
        }
        else {
            mDistance.setVisibility(View.GONE);
        }

        // Runs after mPlace is assigned above, because the bulk-add state is looked up by the
        // place id.
        bindBulkAddButton();

        if (activityItem != null) {
            setActivityItem(activityItem);
        }
        else {
            if (CollectionUtils.size(place.getDeals()) > 0) {
                bindDeal(place.getDeals().get(0));
            }
            else {
                setActivityItem(null);
            }
        }

    }

    /**
     * Wraps the locale-formatted distance in the same " - " prefix used for the price, so both sit
     * on one line after the category.
     */
    public static String distanceString(Context context, float distanceMeters) {
        return String.format(" - %s", MeasurementLocale.distanceMetersToLocaleString(context, distanceMeters, true));
    }

    /**
     * Does nothing outside bulk-add mode. Otherwise the icon shows "remove" when the place is
     * already picked and "add" when it is not, and the card is disabled when the place is already
     * in the collection.
     */
    private void bindBulkAddButton() {

        if (mOnBulkAddListener != null) {
            if (mOnBulkAddListener.isAdded(mPlace.getId())) {
                mBulkAddButton.setImageResource(R.drawable.icon_remove_marker);
            }
            else {
                mBulkAddButton.setImageResource(R.drawable.icon_add_marker);
            }

            setDisabled(mOnBulkAddListener.isAlreadyInCollection(mPlace.getId()));
        }

    }

    /**
     * Same as the five-argument form with the ellipsis left visible.
     */
    public void setupLikeReply(ActivityType type, final UserCollectionMarker marker, final String id, final LikeReplyView.OnTipListener onTipListener) {
        setupLikeReply(type, marker, id, false, onTipListener);
    }

    /**
     * Shows the like/reply bar and binds it to the given marker and id; the listener and object
     * type are set before bind so the bar has them when it binds.
     */
    public void setupLikeReply(ActivityType type, final UserCollectionMarker marker, final String id, boolean hideEllipsis, final LikeReplyView.OnTipListener onTipListener) {
        mLikeReplyView.setVisibility(View.VISIBLE);
        mLikeReplyView.setObjectType(mObjectType);
        mLikeReplyView.setOnTipListener(onTipListener);
        mLikeReplyView.bind(type, marker, id);
        mLikeReplyView.hideEllipsis(hideEllipsis);
    }

    /**
     * Decides between the "what's good" prompt and the activity text for a collection marker. The
     * prompt, wired to the given listener, appears only when the signed-in user owns the marker
     * and the marker has neither a description nor an image URL; in every other case the activity
     * text is shown.
     */
    public void setMarker(final UserCollectionMarker marker, final OnClickListener listener) {
        User user = SessionManager.getInstance(getContext()).getCurrentUser();
        if (user != null &&
                user.getId().equalsIgnoreCase(marker.mOwner.getId()) &&
                StringUtils.isEmpty(marker.getDescription()) &&
                (marker.mImage == null || StringUtils.isEmpty(marker.mImage.mUrl))) {

            mActivity.setVisibility(View.GONE);
            mWhatsGood.setVisibility(View.VISIBLE);
            mWhatsGood.setOnClickListener(listener);
        }
        else {
            mWhatsGood.setVisibility(View.GONE);
            mActivity.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the activity line. Empty text clears it; for a suppressed user id the text is shown
     * as is; otherwise it is prefixed with a link to the user's URI, with the name HTML-encoded
     * and followed by a space. String.valueOf turns a null name into the text "null".
     */
    private void setActivityText(final String userId, final String userName, final CharSequence activityString) {
        final Context context = getContext();

        if (StringUtils.isEmpty(activityString)) {
            mActivity.setText(null);
        }
        else {
            if (User.shouldSuppressUserId(userId)) {
                mActivity.setText(activityString);
            }
            else {
                CharSequence activity = TextUtils.concat(Html.fromHtml(String.format("<a href=\"%s\">%s</a> ", IntentUtils.getUserURI(context, userId), TextUtils.htmlEncode(String.valueOf(userName)))), activityString);
                mActivity.setText(activity);
            }
        }
    }

    /**
     * Shows a deal or event label in place of an activity, never with a photo; an empty label
     * hides the line.
     */
    private void bindDeal(final Deal deal) {
        Context context = getContext();

        mActivityImageView.setVisibility(View.GONE);
        final String text = deal.mLabel;
        if (StringUtils.isEmpty(text)) {
            mActivity.setText(null);
            mActivity.setVisibility(View.GONE);
        }
        else {
            mActivity.setVisibility(View.VISIBLE);
            // isDeal chooses between the deal and event string resources, each formatted with the
            // label and then parsed as HTML.
            if (deal.isDeal()) {
                mActivity.setText(Html.fromHtml(context.getString(R.string.place_card_deal_text, text)));
            }
            else {
                mActivity.setText(Html.fromHtml(context.getString(R.string.place_card_event_text, text)));
            }
        }
    }

    private void setActivityItem(final ActivityItem activityItem) {

        if (activityItem != null) {
            // Clears any background from an earlier binding of this card so the activity text sits
            // directly on the card.
            mActivity.setBackgroundResource(R.drawable.transparent_background);
            final CharSequence activityString = activityItem.getQuickviewActivityString(getContext());
            setActivityText(activityItem.mUser.getId(), activityItem.mUser.getName(), activityString);
            mActivity.setVisibility(View.VISIBLE);

            // The photo is hidden first and shown again only when the activity has image URLs, so
            // a reused card never keeps an old photo.
            mActivityImageView.setVisibility(View.GONE);
            List<String> mediaUrls = activityItem.mImageUrls;

            if (!CollectionUtils.isEmpty(mediaUrls)) {
                mActivityImageView.setVisibility(View.VISIBLE);
                mActivityImageView.setImageResource(R.drawable.rounded_corner_grey);
                // Only the first URL is used, sized to the image view's current width and height,
                // over a rounded grey placeholder.
                String mediaUrl = IxlezoUtils.getImageUrl(mediaUrls.get(0), mActivityImageView.getWidth(), mActivityImageView.getHeight());
                if (StringUtils.isNotEmpty(mediaUrl)) {
                    mActivityImageView.setImageUrl(mediaUrl, new RoundedRectPhotoImageListener(getContext(), mActivityImageView));
                }

                // Tapping the photo opens the lightbox with a one-item list built from this
                // activity, starting at index 0.
                mActivityImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<PhotoItemIxlezo> photoItems = new ArrayList<>();
                        photoItems.add(new PhotoItemIxlezo(activityItem));
                        Intent lightbox = new Intent(getContext(), PhotoLightboxActivity.class);
                        lightbox.putExtra("photos", photoItems);
                        lightbox.putExtra("index", 0);
                        getContext().startActivity(lightbox);
                    }
                });
            }
        }
        else {
            // With no activity, both the text and the photo are hidden.
            mActivity.setVisibility(View.GONE);
            mActivityImageView.setVisibility(View.GONE);
        }

    }

    /**
     * Binds from the list-item interface instead of a Place and follows the same visibility rules
     * as setPlace. It has no offline logo branch and leaves mPlace unchanged, so the default
     * click, the bulk-add button and getPlace still refer to the place last passed to setPlace.
     */
    public void setPlaceListItem(final PlaceListItemDataInterface plidi, final LonLat origin) {
        mImage.setImageResource(R.drawable.oval_grey);
        int size = getResources().getDimensionPixelSize(R.dimen.mini_fab_size);
        String avatarUrl = plidi.getAvatarUrl(getContext());
        if (!TextUtils.isEmpty(avatarUrl)) {
            mImage.setImageUrl(avatarUrl, null, size, size, true, new String[]{"circle"});
        }

        mTitle.setText(plidi.getName());
        String address = plidi.getAddress(getContext());
        if (!TextUtils.isEmpty(address)) {
            mAddress.setVisibility(View.VISIBLE);
            mAddress.setText(address);
        }
        else {
            mAddress.setVisibility(View.GONE);
        }
        mCategory.setText(plidi.getCategory());
        float stars = plidi.getStarRating();
        if (stars == 0) {
            mStarRating.setVisibility(View.GONE);
        }
        else {
            mStarRating.setRating(stars);
            mStarRating.setVisibility(View.VISIBLE);
        }

        if (plidi.getPrice() > 0) {
            mPrice.setText(String.format(" - %s", plidi.getPriceString()));
            mPrice.setVisibility(View.VISIBLE);
        }
        else {
            mPrice.setVisibility(View.GONE);
        }

        // The origin 0,0 is treated as unknown, as in setPlace.
        if (origin != null && !origin.equals(new LonLat(0.0, 0.0))) {
            double meters = plidi.getDistanceMeters(origin);
            mDistance.setText(distanceString(getContext(), (float)meters));
            mDistance.setVisibility(View.VISIBLE);
        }
        else {
            mDistance.setVisibility(View.GONE);
        }

        bindBulkAddButton();

        // The activity block mirrors setActivityItem, with the user, text and image URLs taken
        // from the interface.
        if (plidi.hasActivity()) {
            mActivity.setBackgroundResource(R.drawable.transparent_background);
            final CharSequence activityString = plidi.getActivityString(getContext());
            setActivityText(plidi.getActivityUser().getId(), plidi.getActivityUser().getName(), activityString);
            mActivity.setVisibility(View.VISIBLE);

            mActivityImageView.setVisibility(View.GONE);
            List<String> mediaUrls = plidi.getActivityImageUrls();

            if (!CollectionUtils.isEmpty(mediaUrls)) {
                mActivityImageView.setVisibility(View.VISIBLE);
                mActivityImageView.setImageResource(R.drawable.rounded_corner_grey);
                String mediaUrl = IxlezoUtils.getImageUrl(mediaUrls.get(0), mActivityImageView.getWidth(), mActivityImageView.getHeight());
                if (StringUtils.isNotEmpty(mediaUrl)) {
                    mActivityImageView.setImageUrl(mediaUrl, new RoundedRectPhotoImageListener(getContext(), mActivityImageView));
                }

                mActivityImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<PhotoItemIxlezo> photoItems = new ArrayList<>();
                        // The lightbox item is built from the list item and the context instead of
                        // from an ActivityItem.
                        photoItems.add(new PhotoItemIxlezo(getContext(), plidi));
                        Intent lightbox = new Intent(getContext(), PhotoLightboxActivity.class);
                        lightbox.putExtra("photos", photoItems);
                        lightbox.putExtra("index", 0);
                        getContext().startActivity(lightbox);
                    }
                });
            }
        }
        else {
            mActivity.setVisibility(View.GONE);
            mActivityImageView.setVisibility(View.GONE);
        }

    }

    public Place getPlace() {
        return mPlace;
    }

    /**
     * Card-wide click handler set in init. It opens the bound place only when not in bulk-add mode
     * and only once setPlace has supplied a place.
     */
    private OnClickListener mDefaultClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // opens the place only when not in bulk add mode
            if (mOnBulkAddListener == null && mPlace != null) {
                Intent intent = IntentUtils.getPlaceIntent(getContext(), mPlace.getId());
                getContext().startActivity(intent);
            }
        }
    };

    /**
     * Switches bulk-add mode on or off. A null listener only hides the button; it does not restore
     * the link touch listener removed when the mode was turned on.
     */
    public void setOnBulkAddListener(OnBulkAddBusinessListener listener) {
        mOnBulkAddListener = listener;

        if (mOnBulkAddListener != null) {

            mBulkAddButton.setVisibility(View.VISIBLE);
            // Removing the link touch listener keeps taps on the activity text from following user
            // links while places are being picked.
            mActivity.setOnTouchListener(null);

            // Each tap toggles the place through the listener and swaps the icon at once, so the
            // button shows the new state without a rebind.
            mBulkAddButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPlace != null) {
                        if (mOnBulkAddListener.isAdded(mPlace.getId())) {
                            mOnBulkAddListener.removeBusiness(mPlace.getId());

                            mBulkAddButton.setImageResource(R.drawable.icon_add_marker);
                        } else {
                            mOnBulkAddListener.addBusiness(mPlace.getId());
                            mBulkAddButton.setImageResource(R.drawable.icon_remove_marker);
                        }
                    }
                }
            });

            // When a place is already bound, its add/remove icon and disabled state are applied at
            // once rather than waiting for the next setPlace.
            if (mPlace != null) {
                bindBulkAddButton();

                if (mOnBulkAddListener.isAlreadyInCollection(mPlace.getId())) {
                    setDisabled(true);
                }
            }

        }
        else {
            mBulkAddButton.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay and the bulk-add button always show opposite visibility: a disabled card shows
     * the overlay with no button, and an enabled card shows the button with no overlay.
     */
    private void setDisabled(boolean disabled) {
        mDisabledView.setVisibility(disabled ? View.VISIBLE : View.GONE);
        mBulkAddButton.setVisibility(disabled ? View.GONE : View.VISIBLE);
    }
}
