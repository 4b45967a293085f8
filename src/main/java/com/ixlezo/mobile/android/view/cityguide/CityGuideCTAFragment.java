/*
 * Shows a collapsible strip that names the nearest city guide region for the visible map and opens
 * that guide when tapped. The map delegate, attached through setMapViewContainer, records the
 * center and zoom when a move, zoom or animation ends. It then asks for nearby regions of the
 * map's center tile and calls bindData, which the store listener also calls. bindData picks the
 * closest region, or an online-only placeholder around the map center, and decides whether the
 * strip should show. It expands or collapses the strip and tells an optional listener. bindData
 * only acts while the fragment is resumed and a center is known.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.GridPoint;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapUtil;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.flux.actioncreators.RegionActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.NearbyRegionsStore;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.widget.tooltip.TooltipManager;

public class CityGuideCTAFragment extends Fragment {

    public interface OnRegionChangedListener {
        void onRegionChanged(Region region);
    }

    /**
     * Default-preferences flag that records that the first-expansion tooltip was already shown.
     */
    private static final String TOOLTIP_SHOWN_KEY = "city_guide_cta_tooltip_key";
    /**
     * The strip shows, and map events request tiles, only when the zoom is strictly above this
     * value.
     */
    private static final float MIN_ZOOM = 10f;
    /**
     * Fixed grid zoom used to pick the center tile, whatever the map's own zoom is.
     */
    private static final int TILE_ZOOM = 10;
    /**
     * Radius of the placeholder region built around the map center when the store has no close
     * region and the device is online.
     */
    private static final float FAKE_REGION_RADIUS_MILES = 10;

    @Bind(R.id.city_guide_title_switcher) TextSwitcher mTextSwitcher;
    @Bind(R.id.touch_wrapper) View mTouchWrapper;
    @Bind(R.id.city_guide_text_container) View mContainer;
    /**
     * Created and registered in onCreate and set to null in onDestroy; the delegate and bindData
     * read it.
     */
    NearbyRegionsStore mStore;
    MapViewContainer mMapViewContainer = null;
    /**
     * Loaded from preferences in onViewCreated and cleared after the first expansion animation.
     */
    boolean mShouldShowTooltip = true;
    /**
     * Whether the strip is open, compared with the computed visibility so the open and close
     * animations run only on a transition.
     */
    private boolean mExpanded = false;
    private boolean mEnabled = true;
    /**
     * Last region bound by bindData, which may be a placeholder; it stays set even when the strip
     * is hidden.
     */
    Region mClosestRegion = null;
    /**
     * Stays null until an ownership grant or a map event sets it, and until then bindData does
     * nothing.
     */
    LonLat mCenter = null;
    float mZoom = 0.0f;
    private OnRegionChangedListener mOnRegionChangedListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_guide_cta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);

        // Hide the container at first
        mContainer.setVisibility(View.GONE);

        // Check if the tooltip should show
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Inverted: a stored true means the tooltip was already shown, so it must not show again.
        mShouldShowTooltip = !prefs.getBoolean(TOOLTIP_SHOWN_KEY, false);

        // Set up the click listener
        mTouchWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any region has been bound do nothing.
                if (mClosestRegion != null) {
                    // A session with no current user counts as anonymous and is reported as 1,
                    // otherwise as 0.
                    boolean isAnon = SessionManager.getInstance(v.getContext()).getCurrentUser() == null;
                    AnalyticsManager.trackEvent(v.getContext(),
                            "explore",
                            "explore-guide",
                            mClosestRegion.id, isAnon ? 1 : 0, // Setting the anon user flag
                            mClosestRegion.name);

                    startActivity(CityGuideActivity.getIntent(getActivity(), mClosestRegion));
                }
            }
        });

        // Set up the text switcher
        mTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // create new textView and set the properties like color, size, etc
                TextView textView = new TextView(getActivity());
                textView.setTextSize(14);
                textView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                return textView;
            }
        });

        // Declare the in and out animations and initialize them
        Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        // The switcher fades between the old and new titles each time bindData sets new text.
        mTextSwitcher.setInAnimation(in);
        mTextSwitcher.setOutAnimation(out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStore = new NearbyRegionsStore();
        mStore.register();
        mStore.addOnChangeListener(mStoreListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStore.unregister();
        mStore = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Store changes reach bindData only while the listener is attached, and onPause removes
        // it.
        mStore.addOnChangeListener(mStoreListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mStore.removeOnChangeListener(mStoreListener);
    }

    public void setOnRegionChangedListener(OnRegionChangedListener listener) {
        mOnRegionChangedListener = listener;
    }

    /**
     * When resumed, the change applies at once; otherwise it waits for the next map event or store
     * change to call bindData.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (isResumed()) {
            bindData();
        }
    }

    private Store.OnChangeListener mStoreListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            bindData();
        }
    };

    /**
     * Moves the delegate from the old container to the new one; passing null only detaches it.
     */
    public void setMapViewContainer(MapViewContainer container) {
        if (mMapViewContainer != null) {
            mMapViewContainer.removeDelegate(mMapDelegate);
        }

        mMapViewContainer = container;

        if (mMapViewContainer != null) {
            mMapViewContainer.addDelegate(mMapDelegate);
        }
    }

    private SimpleMapViewOwnerDelegate mMapDelegate = new SimpleMapViewOwnerDelegate() {
        @Override
        public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
            super.onMapViewOwnershipGranted(mapView);

            // Seeds center and zoom and requests the center tile only when mStore.idle() is true;
            // bindData is not called here, so the strip waits for a store change or map event.
            if (mStore.idle()) {
                mCenter = mapView.getCenter();
                mZoom = mapView.getZoom();
                requestTile(centerTile(mapView));
            }
        }

        @Override
        public void onMapEvent(MapEvent event) {
            switch (event.getType()) {
                // Move, zoom and animation ends all refresh the state the same way; other event
                // types are ignored.
                case MapEvent.MOVE_END:
                case MapEvent.ZOOM_END:
                case MapEvent.ANIMATION_END:
                    mZoom = event.getMap().getZoom();
                    mCenter = event.getMap().getCenter();

                    // bindData runs before the zoom check, so zooming out to 10 or less still
                    // collapses the strip.
                    bindData();

                    // Example: at zoom 12 the center tile is requested, but at exactly 10 no
                    // request is made.
                    if (mZoom > MIN_ZOOM) {
                        requestTile(centerTile((IxlezoMapView) event.getMap()));
                    }
                    break;
            }
        }
    };

    private void animateHeightOpen() {
        com.ixlezo.mobile.android.util.AnimationUtils.expandViewHeight(mContainer, 200L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is cleared and saved before the tooltip is shown, so later expansions
                // skip it; the tooltip id is the message's hash code.
                if (mShouldShowTooltip) {
                    mShouldShowTooltip = false;
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(TOOLTIP_SHOWN_KEY, true).apply();

                    String message = getString(R.string.city_guide_cta_tooltip);
                    TooltipManager.getInstance()
                            .create(getContext(), message.hashCode())
                            .anchor(mContainer, TooltipManager.Gravity.TOP)
                            .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 0)
                            .text(message)
                            .withCustomView(R.layout.popup_speech_bubble_text_view, false)
                            .toggleArrow(true)
                            .showDelay(0)
                            .fitToScreen(true)
                            .show(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    final void bindData() {
        // We use this call to bind the data to the view to ensure
        // that only one codepath sets it up and that the strings
        // will be up to date.
        if (isResumed()) {
            // With no center yet, nothing is computed and the strip keeps its state.
            if (mCenter != null) {
                Region closestRegion = mStore.getClosestRegion(mCenter);
                boolean online = NetworkConnectivity.getInstance().isOnline();

                // The placeholder uses the owned map view's own center, not mCenter, and the
                // 10-mile radius is converted to meters for the bounds.
                if (closestRegion == null && online && mMapDelegate.getMapView() != null) {
                    closestRegion = Region.placeholderRegion(MapUtils.getBoundsWithRadius(mMapDelegate.getMapView().getCenter(), (float) MapUtil.milesToMeters(FAKE_REGION_RADIUS_MILES)));
                }

                // Needs a region, zoom above 10 and the enabled flag; for example, a region found
                // at zoom 11 while disabled gives false and collapses the strip.
                boolean shouldShown = closestRegion != null && mZoom > MIN_ZOOM & mEnabled;
                // Regions are compared by reference, not by equals.
                boolean regionChanged = mClosestRegion != closestRegion;
                boolean expandChanged = mExpanded != shouldShown;

                if (regionChanged || expandChanged) {
                    mClosestRegion = closestRegion;
                    if (mOnRegionChangedListener != null) {
                        // The listener gets null whenever the strip is to be hidden, even though
                        // mClosestRegion still holds the region.
                        mOnRegionChangedListener.onRegionChanged(shouldShown ? mClosestRegion : null);
                    }

                    if (shouldShown) {
                        Spanned text;
                        // Regions with no name get the generic guide text instead of the formatted
                        // one.
                        if (closestRegion.name != null) {
                            text = Html.fromHtml(getString(R.string.view_blank_guide, mClosestRegion.name));
                        } else {
                            text = Html.fromHtml(getString(R.string.view_city_guide));
                        }

                        // Text is reset on each region change, even when the strip is already
                        // open.
                        mTextSwitcher.setText(text);

                        if (!mExpanded) {
                            mExpanded = true;
                            animateHeightOpen();
                        }
                    } else {
                        if (mExpanded) {
                            mExpanded = false;
                            // Collapses only if it was open, with no completion listener.
                            com.ixlezo.mobile.android.util.AnimationUtils.collapseViewHeight(mContainer, 200L, null);
                        }
                    }
                }
            }

        }
    }

    final GridPoint centerTile(IxlezoMapView mapView) {
        // Returns the grid tile at zoom 10 that contains the map center.
        return mapView.getVectorLayer().getTileContainingLonLat(mapView.getCenter(), TILE_ZOOM);
    }

    final void requestTile(GridPoint gridPoint) {
        GridPoint current = mStore.currentTile();

        // No request is sent when the store already holds this tile; the 1000 and the required
        // offline package version are passed through as they are.
        if (!gridPoint.equals(current)) {
            RegionActionCreator.requestNearbyRegions(getContext(), gridPoint, 1000, OfflinePackageManager.getInstance().requiredPackageVersion());
        }
    }
}
