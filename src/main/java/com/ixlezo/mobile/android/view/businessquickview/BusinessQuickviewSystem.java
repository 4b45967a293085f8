package com.ixlezo.mobile.android.view.businessquickview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.MapViewAnimationListener;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.dialog.BusinessQuickviewDialogFragment;
import com.ixlezo.mobile.android.map.MapViewController;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.personalization.PersonalizationData;
import com.ixlezo.mobile.android.map.personalization.PersonalizationLayer;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.PlaceCardData;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.view.bulkadd.BulkAddActivity;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;
import com.ixlezo.mobile.android.view.list.PlaceCardListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls display of the {@link com.ixlezo.mobile.android.dialog.BusinessQuickviewDialogFragment}, and allows
 * customization of its behavior through several settings.
 */

public class BusinessQuickviewSystem implements MapViewOwnerDelegate {

    /**
     * Data container that is returned to display a quickview view
     */
    public static class Data {
        
        /** Place of the business to display */
        public Place mPlace;
        
        /** List of activity items relative to the venue */
        public List<ActivityItem> mActivityItems;
    }
    
    /**
     * Implement this interface if you wish to provide custom data for the business quickview
     */
    public static interface DataSource {
        
        /**
         * Provide the quickview data for the provided business
         * @param businessQuickviewSystem The quickview system requesting the data
         * @param business The business that is being touched
         * @return The quickview data
         */
        public Data getDataForBusiness(BusinessQuickviewSystem businessQuickviewSystem, BusinessData business);
    }
    
    /** The data source to use by default */
    private final DataSource mDefaultDataSource = new DataSource() {
        // Always builds the Place from the touched business. Liked state, deals and activity items
        // are overlaid only when a personalization layer is set and has data for this business id.
        // Otherwise mActivityItems stays null.
        @Override
        public BusinessQuickviewSystem.Data getDataForBusiness(BusinessQuickviewSystem system, BusinessData data) {
            BusinessQuickviewSystem.Data quickviewData = new BusinessQuickviewSystem.Data();
            quickviewData.mPlace = new Place(data);
            // The layer is null before map view ownership is granted and after it is revoked. In
            // that case only the bare place is returned.
            if (system.getPersonalizationLayer() != null) {
                PersonalizationData personalData = system.getPersonalizationLayer().getPersonalDataForBusiness(data.getBusinessId());
                if (personalData != null) {
                    quickviewData.mPlace.setLiked(personalData.isLiked());
                    quickviewData.mPlace.mDeals = personalData.getDeals();
                    quickviewData.mActivityItems = personalData.getActivityItems();
                }
            }
            return quickviewData;
        }
    };
    
    /** Reference to the map view that this system controls */
    private IxlezoMapView mMapView;

    /** The context by which to build new fragments */
    private final Context mContext;
    
    /** The fragment manager used to handle the quickview */
    final FragmentManager mFragmentManager;
    
    /** The assigned data source */
    private DataSource mDataSource = null;

    /** Any assigned bulk add listener */
    OnBulkAddBusinessListener mBulkAddBusinessListener = null;

    /** The personalization layer */
    private PersonalizationLayer mPersonalizationLayer;
    
    /** Will the quickview system request data from the server when it displays, @default true */
    boolean mRequestRemoteData = true;

    /** Whether or not to hide all elements in the quickview except for the activity stream */
    boolean mOnlyShowActivity = false;
    
    /** The quickview dialog fragment */
    BusinessQuickviewDialogFragment mQuickview;
    
    /** Flag used to track when a dismissal has been requested, but not fulfilled. */
    boolean mCancelRequested = false;
    
    /**
     * Constructor
     * @param context Context with which to create fragments
     * @param fragmentManager Fragment manager for this system to use
     */
    public BusinessQuickviewSystem(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
        // Picks up a quickview fragment that already exists in the fragment manager, so
        // hideQuickview can still dismiss it.
        mQuickview = findQuickview();
    }

    /**
     * @return The map view that this system controls
     */
    public IxlezoMapView getMapView() {
        return mMapView;
    }
    
    /**
     * @return The personalization layer used by this system
     */
    public PersonalizationLayer getPersonalizationLayer() {
        return mPersonalizationLayer;
    }
    
    /**
     * Assigns a data source to make on demand requests for data
     * @param dataSource Source to use to return data
     */
    public BusinessQuickviewSystem setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
        return this;
    }

    /**
     * Assigns a listener for bulk adding of businesses
     * @param listener Listener to use in the case that bulk add options need to be displayed
     */
    public BusinessQuickviewSystem setOnBulkAddBusinessListener(OnBulkAddBusinessListener listener) {
        mBulkAddBusinessListener = listener;
        return this;
    }

    /**
     * @return Whether remote data is requested when a quickview is shown
     * @default true
     */
    public boolean isRequestRemoteData() {
        return mRequestRemoteData;
    }

    /**
     * Sets whether or not remote data should be requested
     * @param request Whether or not to request remote data
     */
    public BusinessQuickviewSystem setRequestRemoteData(boolean request) {
        mRequestRemoteData = request;
        return this;
    }

    /**
     * Sets whether or not to show only the activity stream for quickviews
     * @param onlyShowActivity If true, only shows the activity stream
     */
    public BusinessQuickviewSystem setOnlyShowActivity(boolean onlyShowActivity) {
        mOnlyShowActivity = onlyShowActivity;
        return this;
    }

    @Override
    public void onBusinessEvent(BusinessEvent event) {
        
    }

    @Override
    public void onTouchEvent(BusinessTouchEvent event) {
        switch(event.getType()) {
            // Only TAP is acted on. Every other type falls through with no effect.
            case BusinessTouchEvent.TAP:
                // A single quickview is shown when offline, or when the business has no adjacent
                // list or fewer than two entries. Otherwise every adjacent business goes to the
                // place card list screen. The offline test comes first, so the list screen is
                // never started offline.
                if(NetworkConnectivity.getInstance().isOffline(mContext)
                        || event.getBusiness().getAdjacentBusinesses() == null
                        || event.getBusiness().getAdjacentBusinesses().length < 2) {
                    showQuickview(event.getBusiness());
                }
                else {
                    // Requires map view ownership: mMapView and mPersonalizationLayer are only set
                    // between onMapViewOwnershipGranted and onMapViewOwnershipRevoking.
                    mMapView.setCenter(event.getBusiness().getLocation());
                    Intent intent = new Intent(mContext, PlaceCardListActivity.class);
                    ArrayList<PlaceCardData> placeCardData = new ArrayList<>();
                    for(BusinessData businessData : event.getBusiness().getAdjacentBusinesses()) {
                        PersonalizationData personalData =
                                mPersonalizationLayer.getPersonalDataForBusiness(businessData.getBusinessId());
                        // Each card gets at most the first activity item of its business. It gets
                        // null when there is no personal data or the list is null or empty.
                        ActivityItem activityItem = personalData != null
                                && personalData.getActivityItems() != null
                                && personalData.getActivityItems().size() > 0 ?
                                personalData.getActivityItems().get(0) : null;
                        placeCardData.add(new PlaceCardData(new Place(businessData), activityItem));
                    }
                    intent.putParcelableArrayListExtra("place_data", placeCardData);
                    if (mBulkAddBusinessListener != null) {
                        intent.putExtra("is_bulk_add", true);
                        intent.putExtra("collection_id", mBulkAddBusinessListener.getCollectionId());
                        // Sized for every card, but holds only the ids the listener reports as
                        // already added.
                        ArrayList<String> alreadyAddedBusinessIds = new ArrayList<>(placeCardData.size());
                        for (PlaceCardData data : placeCardData) {
                            String businessId = data.mPlace.getId();
                            if (mBulkAddBusinessListener.isAdded(businessId)) {
                                alreadyAddedBusinessIds.add(businessId);
                            }
                        }
                        intent.putExtra("already_added_business_ids", alreadyAddedBusinessIds);
                        // The bulk-add list is launched for a result only when the context is a
                        // BulkAddActivity. With any other context this branch starts nothing.
                        if (mContext instanceof BulkAddActivity) {
                            ((BulkAddActivity) mContext).startActivityForResult(
                                    intent, BulkAddActivity.REQUEST_CODE_BUILDING_PIN);
                        }
                    } else {
                        // The context need not be an Activity, and starting an activity from a
                        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
                // Tracked for every TAP touch, whichever screen was opened.
                AnalyticsManager.trackEvent(
                        mContext,
                        "map-bizcard",
                        "map-bizcard",
                        event.getBusiness().getBusinessId(),
                        event.getBusiness().getName()
                );
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapEvent(MapEvent event) {
        
    }

    @Override
    public void onTouchEvent(MapTouchEvent event) {
        
    }

    @Override
    public void onUserLocationChange(UserLocation userLocation) {
        
    }

    @Override
    public void onEnterRegion(int regionId) {
        
    }

    @Override
    public void onExitRegion(int regionId) {
        
    }

    @Override
    public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
        // Both the map view and the personalization layer are needed by touch handling and
        // buildQuickview.
        mMapView = mapView;
        mPersonalizationLayer = MapViewController.getInstance().getPersonalizationLayer();
    }

    @Override
    public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
        mMapView = null;
        mPersonalizationLayer = null;
    }
    
    /**
     * Displays a quickview for the given business
     * @param businessData Business data to display as a quick view
     */
    public void showQuickview(final BusinessData businessData) {
        // Hiding first keeps at most one quickview current. When none is current, hideQuickview
        // sets mCancelRequested. Resetting it on the next line must come after, or the new
        // quickview would never be shown.
        hideQuickview();
        mCancelRequested = false;
        final Data data = getDataForBusiness(businessData);
        // A data source may return null, in which case nothing is shown.
        if (data != null) {

            // if there isn't an associated place, create one with just the business data
            if (data.mPlace == null) {
                data.mPlace = new Place(businessData);
            }
            buildQuickview(data);
        }
    }
    
    /**
     * Hides the quickview, if any are present 
     */
    public void hideQuickview() {
        // The field is cleared before dismiss, so it never refers to a dialog already being
        // dismissed.
        if(mQuickview != null) {
            BusinessQuickviewDialogFragment oldQuickview = mQuickview;
            mQuickview = null;
            oldQuickview.dismiss();
        }
        else {
            // No dialog exists yet, possibly because the centering animation is still running.
            // This flag makes that animation's callback skip showing it.
            mCancelRequested = true;
        }
    }

    /**
     * Finds existing quickview dialog fragment instances in the activity
     * @return Any existing quickview
     */
    private BusinessQuickviewDialogFragment findQuickview() {
        // Returns null when nothing is registered under this id or the fragment is of another
        // type.
        Fragment savedFragment = mFragmentManager.findFragmentByTag(BusinessQuickviewDialogFragment.FRAGMENT_TAG);
        return savedFragment != null && savedFragment instanceof BusinessQuickviewDialogFragment
                ? (BusinessQuickviewDialogFragment) savedFragment : null;
    }
    
    /**
     * Sends off a request for quickview data to the data source
     * @param businessData Business data to pass to data source
     * @return The data as returned by the data source
     */
    private Data getDataForBusiness(BusinessData businessData) {
        // An assigned data source fully replaces the default one; the two are never combined.
        return mDataSource != null ? mDataSource.getDataForBusiness(this, businessData)
                : mDefaultDataSource.getDataForBusiness(this, businessData);
    }
    
    /**
     * Builds the view based on the place returned
     * @param data Data returned from the data source
     */
    private void buildQuickview(final Data data) {
        
        // The dialog is only created when the centering animation ends. A hide requested in the
        // meantime is honoured through mCancelRequested.
        mMapView.setCenterAnimated(
                data.mPlace.getLocation(),
                mContext.getResources().getInteger(android.R.integer.config_shortAnimTime),
                new MapViewAnimationListener() {
                    @Override
                    public void onAnimationEnd(boolean finished) {
                        // Showing a dialog fragment after the activity saved its state throws
                        // IllegalStateException. It is logged, and no quickview is shown.
                        try {
                            if (finished && mQuickview == null) {
                                if (!mCancelRequested) {
                                    mQuickview = BusinessQuickviewDialogFragment.newInstance(
                                            data.mPlace,
                                            data.mActivityItems,
                                            mRequestRemoteData,
                                            mOnlyShowActivity);
                                    mQuickview.setOnBulkAddBusinessListener(mBulkAddBusinessListener);
                                    mQuickview.show(mFragmentManager, BusinessQuickviewDialogFragment.FRAGMENT_TAG);
                                }
                                // Consumes any pending cancel so it does not suppress a later
                                // quickview.
                                mCancelRequested = false;
                            }
                        } catch (IllegalStateException e) {
                            LogEx.e("animation ended after on save", e);
                        }
                    }
                }
        );
        
    }
}
