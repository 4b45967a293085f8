package com.ixlezo.mobile.android.view.businessquickview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.holder.ListTitleDetailHolder;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;
import com.ixlezo.mobile.android.view.detail.UserDetailListFragment;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.List;
import java.util.Locale;

/**
 * Component that shows business quickview cards.
 * <p>
 * Its built so that it doesn't fetch data directly, and present them as
 * provided. The Place object and ActivityItems must be provided as is. And
 * the actions are broadcasted via a Delegate interface so that user will have
 * to handle updates and such.
 */
public class BusinessQuickviewCard extends CardView {
    /**
     * Button used on bulk add dialogs.
     */
    @Bind(R.id.add_button)
    protected Button mAddButton;
    /**
     * View that has the touch area for Navigating to place details.
     */
    @Bind(R.id.navigate_wrapper)
    protected View mNavigateWrapper;
    /**
     * View that also navigates to the place details; hidden in bulk add mode.
     */
    @Bind(R.id.view_more)
    protected View mMoreInfo;
    /**
     * Place.
     */
    Place mPlace;
    /**
     * Container of ListTitleDetailHolder.
     */
    @Bind(R.id.activity_container)
    protected RecyclerView mActivityContainer;

    // View fields.
    @Bind(R.id.place_icon)
    protected SmartImageView mPlaceIcon;
    @Bind(R.id.place_name)
    protected TextView mPlaceName;
    @Bind(R.id.place_address)
    protected TextView mPlaceAddress;
    @Bind(R.id.place_category_price)
    protected TextView mPlaceCategoryPrice;
    @Bind(R.id.place_phrases)
    protected TextView mPlacePhrases;
    @Bind(R.id.place_phone)
    protected TextView mPlacePhone;
    @Bind(R.id.place_directions)
    protected TextView mPlaceDirections;
    @Bind(R.id.place_directions_container)
    protected View mDirectionsContainer;
    @Bind(R.id.place_phone_container)
    protected View mPhoneContainer;
    @Bind(R.id.place_rating)
    protected RatingBar mRatingBar;
    /**
     * Delegate.
     */
    Delegate mDelegate;

    /*
    This view has two working modes:
    - When you're actually browsing Businesses (default setup)
    - When you're adding to collections or to the map. This is the mode what
      this field collection is related to.
     */
    /**
     * Bulk Add Business Contract.
     */
    OnBulkAddBusinessListener mBulkAddBusinessListener = null;
    /**
     * Is added already under Bulk Add Business Contract?
     */
    boolean mIsBulkAdded = false;

    /**
     * List of activity items.
     */
    List<ActivityItem> mActivityItems;
    /**
     * Whether to show only activity items (not show deals).
     */
    boolean mShowOnlyActivity = false;

    /**
     * Max stream size. Defined as a value on the res/values forlders.
     */
    int mMaxStreams = 0;

    /**
     * Instantiates a new BusinessQuickviewCard object.
     *
     * @param context Context.
     */
    public BusinessQuickviewCard(Context context) {
        super(context);
        init();
    }

    /**
     * Instantiates a new BusinessQuickviewCard object.
     *
     * @param context Context.
     * @param attrs   Attributes.
     */
    public BusinessQuickviewCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Instantiates a new BusinessQuickviewCard object.
     *
     * @param context      Context.
     * @param attrs        Attributes.
     * @param defStyleAttr Default style attribute.
     */
    public BusinessQuickviewCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initialize component.
     */
    private void init() {
        // Corner radius comes from a dimension resource, so it follows the density and any
        // resource qualifiers.
        setRadius(getResources().getDimension(R.dimen.quickview_corner_radius));

        // Read before the adapter is attached, because getItemCount caps the rows at this value. A
        // value of 0 keeps the activity list empty whatever data is set.
        mMaxStreams = getContext().getResources().getInteger(R.integer.quickview_max_cell_count);

        // The layout must be inflated into this card before ButterKnife.bind, because every bound
        // view is required and binding fails if one is missing.
        inflate(getContext(), R.layout.business_quickview, this);
        ButterKnife.bind(this);

        // The listener is still null here, so this only stores null and skips the bulk add setup.
        // That setup reads mPlace, which is not set yet.
        setOnBulkAddBusinessListener(mBulkAddBusinessListener);

        mActivityContainer.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mActivityContainer.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // There is one adapter per card. It reads mPlace, mActivityItems and mShowOnlyActivity
        // directly, so setData must notify it after those fields change.
        mActivityContainer.setAdapter(mRecyclerAdapter);
    }

    /**
     * On add to map clicked.
     *
     * @param v Event.
     */
    @OnClick(R.id.add_button)
    protected void onAddToMapClicked(View v) {
        // Call report to analytics.
        reportToAnalytics(7);

        // Perform call to delegate.
        if (mDelegate != null) {
            // This runs only while the binder's click listener is on the button.
            // setOnBulkAddBusinessListener with a non-null listener replaces it with
            // mBulkAddClickListener.
            mDelegate.addToMapButtonTapped(this, v, mPlace);
        }
    }

    /**
     * Tapped on the Navigation wrapper.
     * <p>
     * # Meaning, this is the touch area that navigates you into the Place
     * details.
     *
     * @param v Event.
     */
    @OnClick({R.id.navigate_wrapper, R.id.view_more})
    protected void onNavigateToPlaceDetails(View v) {
        // Call report to analytics.
        reportToAnalytics(1);

        // Perform call to delegate.
        if (mDelegate != null && mBulkAddBusinessListener == null) {
            // The tap is still reported to analytics in bulk add mode. Only the navigation is
            // suppressed.
            mDelegate.navigateToPlaceDetails(this, v, mPlace);
        }
    }

    /**
     * Tapped on Directions from this card.
     *
     * @param v Event.
     */
    @OnClick(R.id.place_directions_container)
    protected void onDirectionsTapped(View v) {
        // Perform Call to Delegate.
        if (mDelegate != null) {
            mDelegate.navigateToDirections(this, v, mPlace);
        }
    }

    /**
     * Tapped on Telephone.
     *
     * @param v Event.
     */
    @OnClick(R.id.place_phone_container)
    protected void onPhoneTapped(View v) {
        // Dials the raw mPhone as a "tel:" URI, for example "tel:5551234". The container's
        // visibility in setData depends on getFormattedPhoneString instead.
        final String phoneNumber = mPlace.mPhone;

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));

        getContext().startActivity(intent);
    }

    /**
     * Report to analytics with specified action id.
     *
     * @param actionId Action id.
     */
    final void reportToAnalytics(int actionId) {
        // Requires setData to have run with a non-null place, otherwise this dereferences null.
        // Every click path that reports analytics relies on this.
        String id = mPlace.getId();
        String name = mPlace.getName();

        AnalyticsManager.trackEvent(getContext(), "map-bizcard", "map-bizcard-action",
                id, actionId, name);
    }

    /**
     * Get Delegate.
     *
     * @return Delegate.
     */
    public Delegate getDelegate() {
        return mDelegate;
    }

    /**
     * Set Delegate.
     *
     * @param delegate Delegate.
     */
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Whether this component should only show the activity items, hiding deals and events.
     *
     * @param value No deals.
     */
    public void showOnlyActivity(boolean value) {
        mShowOnlyActivity = value;
    }

    /**
     * Set data.
     *
     * @param place         Place.
     * @param activityItems List of activityItems.
     */
    public void setData(Place place, List<ActivityItem> activityItems) {
        // The place is stored before the null check. A null place leaves the views and
        // mActivityItems as they were.
        mPlace = place;

        // This ensures that when binding, if the place is null there will be
        // no null pointer exception.
        if (mPlace == null)
            return;
        // Fetch Activity Items.
        mActivityItems = activityItems;

        // Bind Provided stuff.
        mRecyclerAdapter.notifyDataSetChanged();

        // Set after notifying, so the count reflects the new data, capped by mMaxStreams.
        mActivityContainer.setVisibility(mRecyclerAdapter.getItemCount() > 0 ? VISIBLE : GONE);

        // Local Status.
        boolean isOfflineMode = NetworkConnectivity.getInstance().getCurrentStatus(getContext()) == NetworkConnectivity.NETWORK_STATUS_NONE;

        // On offline we hide the button.
        if (isOfflineMode) {
            // Offline, the add button is hidden and the logo comes from the offline package, keyed
            // by the logo name with the category icon passed as well.
            mAddButton.setVisibility(View.GONE);
            mPlaceIcon.setImageBitmap(OfflinePackageManager.getInstance().findBusinessLogo(mPlace.mLogoImage,
                    mPlace.getCategoryIcon()));
        } else {
            mAddButton.setVisibility(View.VISIBLE);
            mPlaceIcon.setImageUrl(mPlace.getLogoImageUrl(getContext()));
        }

        mPlaceName.setText(mPlace.getName());

        // Place rating.
        mRatingBar.setRating(mPlace.mFoursquareDerivedRating);
        // A rating of exactly 0 is treated as no rating and the bar is hidden.
        if (mPlace.mFoursquareDerivedRating == 0) {
            mRatingBar.setVisibility(View.GONE);
        } else {
            mRatingBar.setVisibility(View.VISIBLE);
        }

        // Address.
        final String addressString = mPlace.getFormattedAddressString(getContext(), ", ");
        mPlaceAddress.setText(addressString);

        // Category and Price.
        final String categoryName = mPlace.getCategoryName();
        final String priceString = mPlace.getPriceString();
        final String phrases = mPlace.getPhrasesString();

        if (TextUtils.isEmpty(priceString)) {
            mPlaceCategoryPrice.setText(categoryName);
        } else {
            // For example, "Pizza - $$". With an empty price, only the category name is shown.
            mPlaceCategoryPrice.setText(String.format(
                    "%s - %s", categoryName, priceString
            ));
        }

        // Phrases.
        if (TextUtils.isEmpty(phrases)) {
            // An empty phrases string hides the view instead of showing blank text.
            mPlacePhrases.setVisibility(View.GONE);
        } else {
            mPlacePhrases.setText(phrases);
            mPlacePhrases.setVisibility(View.VISIBLE);
        }

        // Phone number.
        if (TextUtils.isEmpty(mPlace.getFormattedPhoneString())) {
            // Both branches set visibility, so a recycled card does not keep the previous place's
            // phone state.
            mPhoneContainer.setVisibility(View.GONE);
        } else {
            mPhoneContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Available for Bulk Add Operations. This should be called when there is a business.
     *
     * @param listener Bulk Add Business Listener.
     */
    public void setOnBulkAddBusinessListener(OnBulkAddBusinessListener listener) {
        // Passing null only clears the field. It does not restore the add button's click listener
        // or the view more link.
        mBulkAddBusinessListener = listener;

        if (mBulkAddBusinessListener != null) {
            // Replaces the click listener installed by the binder, so onAddToMapClicked no longer
            // runs for this button.
            mAddButton.setOnClickListener(mBulkAddClickListener);
            // Reads mPlace, so setData must be called with a non-null place before a non-null
            // listener is set.
            mIsBulkAdded = mBulkAddBusinessListener.isAdded(mPlace.getId());

            // Remove view more.
            mMoreInfo.setVisibility(GONE);
            bindBulkAddButton();
        }
    }

    /**
     * Binds the button of bulk add operations.
     */
    final void bindBulkAddButton() {
        // Precedence: already bulk added shows remove; otherwise already in the collection shows a
        // disabled button; otherwise it shows add to map.
        if (mIsBulkAdded) {
            mAddButton.setText(R.string.remove_from_map);
            mAddButton.setEnabled(true);
            mAddButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mAddButton.setBackgroundResource(R.drawable.btn_destructive_background);
            GraphicsUtils.setSelectableItemBackground(mAddButton);
        } else if (mBulkAddBusinessListener.isAlreadyInCollection(mPlace.getId())) {
            mAddButton.setText(R.string.add_to_collection_bulk_add_already_added);
            mAddButton.setEnabled(false);
            mAddButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color_secondary));
            mAddButton.setBackgroundResource(R.drawable.gray_button_background);
            GraphicsUtils.setSelectableItemBackground(mAddButton);
        } else {
            mAddButton.setText(R.string.add_to_map);
            mAddButton.setEnabled(true);
            mAddButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mAddButton.setBackgroundResource(R.drawable.btn_primary_background);
            GraphicsUtils.setSelectableItemBackground(mAddButton);
        }
    }

    /**
     * Bulk add click handler that is assigned after setOnBulkAddBusinessListener is called.
     */
    private final View.OnClickListener mBulkAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the business through the listener based on the state captured in
            // mIsBulkAdded.
            if (mIsBulkAdded) {
                mBulkAddBusinessListener.removeBusiness(mPlace.getId());
            } else {
                mBulkAddBusinessListener.addBusiness(mPlace.getId());
            }

            // Dismiss.
            mDelegate.dismiss();
            // A delegate must be set before this click, because dismiss is called without a null
            // check.
            bindBulkAddButton();
        }
    };

    /**
     * List Adapter for the !internal! list view.
     */
    private final RecyclerView.Adapter<ListTitleDetailHolder> mRecyclerAdapter = new RecyclerView.Adapter<ListTitleDetailHolder>() {
        @Override
        public ListTitleDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ListTitleDetailHolder holder = ListTitleDetailHolder.create(parent.getContext(), parent);
            GraphicsUtils.setSelectableItemBackground(holder.itemView);
            holder.getSubtitleView().setMaxLines(2);
            return holder;
        }

        @Override
        public void onBindViewHolder(ListTitleDetailHolder holder, int position) {
            // Rows list deals first, then activity items. For example, with 2 deals, 3 items and a
            // cap of 4, positions 0–1 are deals and 2–3 are items 0–1.
            int dealCount = dealsCount();
            int activityItemCount = activityCount();

            if (position < dealCount) {
                Deal item = mPlace.getDeals().get(position);
                populateFromDeal(holder, item);
            } else if (position < dealCount + activityItemCount) {
                ActivityItem item = mActivityItems.get(position - dealCount);
                populateFromActivityItem(holder, item);
            }
        }

        /**
         * Shows the offline toast.
         * @param context Context.
         */
        final void showOfflineToast(Context context){
            // Title and subtitle are joined on two lines in one long toast. Formatting uses
            // Locale.US.
            Toast.makeText(context,
                    String.format(Locale.US,"%s\n%s",
                            context.getString(R.string.your_in_offline_mode_title),
                            context.getString(R.string.your_in_offline_mode_subtitle)),
                    Toast.LENGTH_LONG).show();
        }

        private void populateFromActivityItem(ListTitleDetailHolder holder, final ActivityItem item) {
            // Clear any fields.
            holder.setTitleText(item.mUser.getName());
            holder.setSubtitleText(item.getQuickviewActivityString(getContext()));

            // Suppressed users get no click handling on the image or the row.
            if (!item.mUser.shouldBeSuppressed()) {

                // Set user OnClickListener
                holder.setImageOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline shows the toast. Opening the profile also requires not being in
                        // bulk add mode.
                        if (NetworkConnectivity.getInstance().isOffline()) {
                            showOfflineToast(getContext());
                        }

                        if (NetworkConnectivity.getInstance().isOnline() && mBulkAddBusinessListener == null){
                            Intent intent = IntentUtils.getUserIntent(getContext(), item.mUser.getId(), UserDetailListFragment.TAB_POSITION_TIPS);
                            getContext().startActivity(intent);
                            // The analytics report follows startActivity and is sent only when the
                            // profile was opened.
                            reportToAnalytics(5);
                        }
                    }
                });

                // Set item OnClickListener
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkConnectivity.getInstance().isOffline()) {
                            showOfflineToast(getContext());
                        }

                        if (NetworkConnectivity.getInstance().isOnline() && mBulkAddBusinessListener == null){
                            Intent intent = IntentUtils.getUserIntent(getContext(), item.mUser.getId(), UserDetailListFragment.TAB_POSITION_TIPS);

                            // Switch onto the item type.
                            if (item.mActivityType == ActivityType.COLLECTION_ADD_PLACE) {
                                // For a place added to a collection, the row opens that collection
                                // instead of the user profile.
                                intent = IntentUtils.getCollectionIntent(getContext(), item.getDirectObjectId());
                            }

                            getContext().startActivity(intent);
                        }
                    }
                });
            } else {
                holder.setImageOnClickListener(null);
                holder.itemView.setOnClickListener(null);
            }

            // getDimension returns pixels as a float. The cast truncates it, and the same value is
            // used for width and height.
            int dimension = (int)getContext().getResources().getDimension(R.dimen.material_avatar_size);
            String avatarUrl = item.mUser.getAvatarUrlForSize(dimension, dimension);

            // Holders are recycled, so the default avatar is set first. Otherwise the previous
            // row's image would show while loading, or stay when the URL is empty.
            Drawable defaultDrawable = ContextCompat.getDrawable(getContext(), R.drawable.default_user_avatar);
            holder.setImagePlaceholder(defaultDrawable);
            holder.setImageFallback(defaultDrawable);
            holder.setImageDrawable(defaultDrawable);

            if (!TextUtils.isEmpty(avatarUrl)) {
                // Loads the avatar at the avatar size with the "circle" option passed to the
                // holder.
                holder.setImageUrl(avatarUrl, null, dimension, dimension, true, "circle");
            }
        }

        private void populateFromDeal(ListTitleDetailHolder holder, Deal deal) {
            // Clear any fields.
            holder.setImageOnClickListener(null);
            // Clears listeners left by an activity row that used this recycled holder. The row
            // click listener is replaced below.
            holder.getTitleView().setOnClickListener(null);

            if (deal.isEvent()) {
                holder.setImageResource(R.drawable.ic_event);
                holder.setTitleText(getContext().getString(R.string.event));
            } else {
                holder.setImageResource(R.drawable.icon_explore_deal);
                holder.setTitleText(getContext().getString(R.string.deal));
            }

            holder.setSubtitleText(deal.mLabel);

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deal rows do nothing in bulk add mode. Otherwise they behave like the view
                    // more link, including the analytics report.
                    if (mBulkAddBusinessListener == null) {
                        // Call report to analytics.
                        onNavigateToPlaceDetails(v);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // For example, 3 deals plus 5 items with a cap of 4 gives 4 rows.
            return Math.min(mMaxStreams, dealsCount() + activityCount());
        }

        public int dealsCount() {
            // showOnlyActivity removes deals from both the count and the position math in
            // onBindViewHolder.
            if (mPlace == null || mPlace.getDeals() == null || mShowOnlyActivity) {
                return 0;
            }

            return mPlace.getDeals().size();
        }

        public int activityCount() {
            return mActivityItems == null ? 0 : mActivityItems.size();
        }
    };

    /**
     * Delegate contract for BusinessQuickviewCard.
     */
    public static interface Delegate {
        /**
         * Called when user taps on"Add to Map".
         *
         * @param view  View that was tapped.
         * @param tap   Object that was tapped in event.
         */
        void addToMapButtonTapped(BusinessQuickviewCard card, View view, Place tap);

        /**
         * Called when user taps on Details.
         *
         * @param view  View that was tapped.
         * @param tap   Object that was tapped in event.
         */
        void navigateToPlaceDetails(BusinessQuickviewCard card, View view, Place tap);

        /**
         * Called when user taps on "Directions".
         *
         * @param view  View that was tapped.
         * @param tap   Object that was tapped in event.
         */
        void navigateToDirections(BusinessQuickviewCard card, View view, Place tap);

        /**
         * Called when Places wants to dimismiss the view.
         */
        void dismiss();
    }
}
