/*
 * Shows the directions overview: from/to entries with a swap button, one tab per travel mode
 * labelled with that mode's route duration, an instruction list that acts as a bottom sheet, and a
 * no-route notice. Store data comes in through onBindData. It fills the entries and tabs, shows or
 * hides the sheet, and pushes the chosen route and its endpoints into the overview map system.
 * User actions go out as DirectionsActionCreator calls, navigator calls and analytics events. The
 * sheet state sets the bottom padding used by the map, the find-me button and the compass.
 */
package com.ixlezo.mobile.android.view.directions;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;
import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.actioncreators.DirectionsActionCreator;
import com.ixlezo.mobile.android.flux.store.DirectionsStore;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.util.DebouncedOnClickListener;
import com.ixlezo.mobile.android.util.DirectionsUtils;
import com.ixlezo.mobile.android.util.ItemSelectedListener;
import com.ixlezo.mobile.android.util.behaviors.FixedBottomSheetBehavior;
import com.ixlezo.mobile.android.widget.TouchForwardFrameLayout;

public class DirectionsOverviewFragment extends DirectionsFragment {

    /**
     * Tab position ii shows mode ModeOrder[ii], so this order fixes both the tab order and the
     * indexes returned below.
     */
    static final int[] ModeOrder = new int[] {
            RoutingRequest.MODE_DRIVING,
            RoutingRequest.MODE_TRANSIT,
            RoutingRequest.MODE_WALKING,
            RoutingRequest.MODE_BICYCLING
    };

    /**
     * Finds a mode's tab position by linear search, so indexOfMode(MODE_WALKING) is 2. A mode not
     * in the array falls back to 0, the driving tab.
     */
    public static int indexOfMode(int mode) {
        for (int ii = 0; ii < ModeOrder.length; ++ii) {
            if (ModeOrder[ii] == mode) {
                return ii;
            }
        }
        return 0;
    }

    /**
     * Returns the position of the first mode that has a route in the store, or 0 when none has
     * one. With only transit and walking routes it returns 1.
     */
    public static int firstTabWithRoute(DirectionsStore store) {
        for (int ii = 0; ii < ModeOrder.length; ++ii) {
            if (store.get(ModeOrder[ii]) != null) {
                return ii;
            }
        }
        return 0;
    }

    @Bind(R.id.no_route_container) View mNoRouteView;
    @Bind(R.id.directions_swap_entries) View mSwap;
    @Bind(R.id.header) View mHeaderContainer;

    @Bind(R.id.directions_from_field) TextView mFromField;
    @Bind(R.id.directions_to_field) TextView mToField;

    @Bind(R.id.instruction_list) RouteInstructionsList mInstructionList;

    @Bind(R.id.touch_forward_view) TouchForwardFrameLayout mTouchForwardView;

    @Bind(R.id.tab_bar) TabLayout mTabLayout;

    @BindColor(R.color.white) int mEntryActiveColor;
    @BindColor(R.color.white_translucent) int mEntryPassiveColor;
    @BindString(R.string.directions_from_entry_hint) String mFromEntryHint;
    @BindString(R.string.directions_to_entry_hint ) String mToEntryHint;

    /**
     * Set from the instruction list's layout behavior in onViewCreated and cleared in
     * onDestroyView. The padding code and the header toggle read the sheet state from it.
     */
    FixedBottomSheetBehavior mBottomsheetBehavior = null;

    DirectionsRouteOverviewMapSystem mOverviewMapSystem = new DirectionsRouteOverviewMapSystem();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_directions_overview, container, false);
    }

    private TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tabs stay unclickable for 500 ms after each selection, so rapid taps cannot queue
            // several mode changes. Both helpers return early once the views are unbound.
            disableTabs();
            mTabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableTabs();
                }
            }, 500);

            // The analytics numbers differ from tab positions: driving 1, transit 2, walking 3,
            // bicycling 4.
            int newMode = DirectionsOverviewFragment.ModeOrder[tab.getPosition()];
            int eventIndex = -1;
            switch (newMode) {
                case RoutingRequest.MODE_BICYCLING : eventIndex = 4; break;
                case RoutingRequest.MODE_TRANSIT : eventIndex = 2; break;
                case RoutingRequest.MODE_WALKING : eventIndex = 3; break;
                case RoutingRequest.MODE_DRIVING : eventIndex = 1; break;
            }
            AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-mode", eventIndex);

            if (getDirectionsStore() == null) return;
            int oldMode = getDirectionsStore().getMode();
            // A mode without a route is refused by selecting the old mode's tab again. That
            // selection enters this listener once more, where the modes now match, so no mode
            // change is dispatched.
            if (newMode != oldMode) {
                Route route = getDirectionsStore().get(newMode);
                if (route != null)
                    DirectionsActionCreator.setMode(newMode);
                else
                    mTabLayout.getTabAt(indexOfMode(oldMode)).select();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Expects the TabLayout's first child to be the LinearLayout that holds one view per tab.
     * Disabling that layout and each tab view blocks selection by touch.
     */
    final void disableTabs() {
        if (mTabLayout == null) return;
        LinearLayout vg = (LinearLayout)mTabLayout.getChildAt(0);
        vg.setEnabled(false);
        for (int ii = 0; ii < vg.getChildCount(); ++ii) {
            vg.getChildAt(ii).setClickable(false);
        }
    }

    final void enableTabs() {
        if (mTabLayout == null) return;
        LinearLayout vg = (LinearLayout)mTabLayout.getChildAt(0);
        vg.setEnabled(true);
        for (int ii = 0; ii < vg.getChildCount(); ++ii) {
            vg.getChildAt(ii).setClickable(true);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mSwap.setOnClickListener(mSwapClickListener);

        // Touches on the forwarding layout are passed to the activity's map container. The map
        // ownership grant sets this again for the case where no map view exists yet at this point.
        if (mOverviewMapSystem.getMapView() != null)
            mTouchForwardView.setForwardView(getActivity().findViewById(R.id.mapcontainer));

        mBottomsheetBehavior = (FixedBottomSheetBehavior) BottomSheetBehavior.from(mInstructionList);

        mBottomsheetBehavior.setBottomSheetCallback(mBottomsheetListener);

        // Tabs are added in ModeOrder order, which onBindData and the tab listener rely on when
        // they treat ModeOrder indexes as tab positions.
        for (int mode : ModeOrder) {
            mTabLayout.addTab(tabForMode(mTabLayout, mode));
        }
        mInstructionList.setListener(new ItemSelectedListener<Integer>() {
            @Override
            public void onItemSelected(Integer stepIndex) {
                getNavigator().showRoutePreview(stepIndex);
            }
        });
        mInstructionList.setHeaderClickedListener(mListHeaderClickListener);

        updateFindMePadding();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With the behavior cleared, any later bottomPadding call returns 0.
        mBottomsheetBehavior = null;
        mSwap.setOnClickListener(null);

        ButterKnife.unbind(this);
    }

    /**
     * Builds a tab that has only an icon. A mode outside the four cases leaves the resource id at
     * 0.
     */
    TabLayout.Tab tabForMode(TabLayout tabLayout, int mode) {
        TabLayout.Tab tab = tabLayout.newTab();
        int icon = 0;

        switch (mode) {
            case RoutingRequest.MODE_DRIVING:
                icon = R.drawable.ic_drive_eta;
                break;
            case RoutingRequest.MODE_BICYCLING:
                icon = R.drawable.ic_directions_bike;
                break;
            case RoutingRequest.MODE_WALKING:
                icon = R.drawable.ic_directions_walk;
                break;
            case RoutingRequest.MODE_TRANSIT:
                icon = R.drawable.ic_directions_transit;
                break;

        }
        tab.setIcon(icon);
        return tab;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tab listener is attached only while the fragment is resumed. Selections made by
        // addTab before then do not dispatch mode changes or analytics.
        mTabLayout.setOnTabSelectedListener(mTabSelectedListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        mTabLayout.setOnTabSelectedListener(null);
    }

    @Override
    protected void onBindData(DirectionsStore data) {
        // A missing endpoint shows its hint in the passive color. A present endpoint shows its
        // display text in the active color.
        String from = data.getFrom() == null ? null : data.getFrom().displayText;
        String to = data.getTo() == null ? null : data.getTo().displayText;

        if (from == null) {
            mFromField.setTextColor(mEntryPassiveColor);
            mFromField.setText(mFromEntryHint);
        }
        else {
            mFromField.setTextColor(mEntryActiveColor);
            mFromField.setText(from);
        }

        if (to == null) {
            mToField.setTextColor(mEntryPassiveColor);
            mToField.setText(mToEntryHint);
        }
        else {
            mToField.setTextColor(mEntryActiveColor);
            mToField.setText(to);
        }

        // The tab for the store's mode is selected with a fully opaque icon, and the other tabs
        // are dimmed. Each label is the route duration, empty while that mode's request is
        // pending, or a dash when no route came back.
        for (int ii = 0; ii < ModeOrder.length; ++ii) {
            int mode = ModeOrder[ii];
            TabLayout.Tab tab = mTabLayout.getTabAt(ii);
            if (tab == null) continue;
            if (mode == data.getMode()) {
                //Selected tab
                tab.select();
                tab.getIcon().setAlpha(255);
            }
            else {
                tab.getIcon().setAlpha(179);//70% opacity
            }
            Route route = data.get(mode);
            if (route != null) {
                tab.setText(DirectionsUtils.secondsToString(getContext(), route.getDuration()));
            }
            else {
                if (data.isRequesting(mode))
                    tab.setText(null);
                else
                    tab.setText("—");
            }
        }

        // The list is hidden when the current mode has no route, and is shown again only if it was
        // INVISIBLE. The find-me padding is therefore recalculated only on those transitions.
        Route route = data.get(data.getMode());
        if (route == null) {
            mInstructionList.setVisibility(View.INVISIBLE);
            mInstructionList.setClickable(false);
            updateFindMePadding();
        }
        else {
            if (mInstructionList.getVisibility() == View.INVISIBLE) {
                mInstructionList.setVisibility(View.VISIBLE);
                mInstructionList.setClickable(true);
                updateFindMePadding();
            }
        }

        // The no-route event is logged only when the notice turns visible, not on every bind while
        // it stays shown.
        boolean hadNoRoute = mNoRouteView.getVisibility() == View.VISIBLE;
        mNoRouteView.setVisibility(data.hasFailed(data.getMode()) ? View.VISIBLE : View.GONE);

        if (!hadNoRoute && mNoRouteView.getVisibility() == View.VISIBLE)
            AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-no-route");

        // Map padding is computed after the list visibility is settled, because bottomPadding
        // returns 0 for a list that is not visible.
        updateMapPadding();

        mInstructionList.setRoute(route, data.getFrom(), data.getTo());

        // The routes are compared by reference before setData replaces the primary route, so
        // binding the same Route object again leaves the camera where it is.
        boolean newRoute = mOverviewMapSystem.getPrimaryRoute() != route;

        mOverviewMapSystem.setData(route, data.getFrom(), data.getTo());

        // Zoom to a new route only while the sheet is collapsed
        if (newRoute && mBottomsheetBehavior.getStateSafe() == BottomSheetBehavior.STATE_COLLAPSED)
            mOverviewMapSystem.zoomToPrimaryRoute();
    }

    public int topPadding() {
        return mHeaderContainer == null ? 0 : mHeaderContainer.getHeight();
    }

    /**
     * Every state except hidden reserves the peek height, including expanded, dragging and
     * settling. A null behavior, an unbound list or a list that is not visible gives 0.
     */
    public int bottomPadding() {
        if (mBottomsheetBehavior == null || mInstructionList == null || mInstructionList.getVisibility() != View.VISIBLE)
            return 0;

        switch (mBottomsheetBehavior.getStateSafe()) {
            case BottomSheetBehavior.STATE_COLLAPSED : return mBottomsheetBehavior.getPeekHeight();
            case BottomSheetBehavior.STATE_HIDDEN : return 0;
            default :
                return mBottomsheetBehavior.getPeekHeight();
        }
    }

    public float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private void updateMapPadding() {
        // Adds a 64 dp margin on every side, plus the header height on top and the sheet padding
        // at the bottom. At density 2 with a 150 px header and a 200 px peek, the result is
        // Rect(128, 278, 128, 328).
        int routePadding = (int) (64 * density(getContext()));//Min route padding
        int bottomPadding = bottomPadding();
        int topPadding = topPadding();
        mOverviewMapSystem.setPadding(new Rect(
                routePadding,
                topPadding + routePadding,
                routePadding,
                bottomPadding + routePadding
        ));
    }

    /**
     * Lifts the find-me button by the sheet padding so it stays above the peeked list. The lift
     * goes back to 0 when the list is hidden.
     */
    final void updateFindMePadding() {
        if (getFindMeView() != null)
            getFindMeView().setTranslationY(-bottomPadding());
    }

    @Override
    public MapViewOwnerDelegate getMapViewDelegate() {
        return mMapDelegate;
    }

    /**
     * Forwards map ownership changes and map events to the overview map system. On grant, the
     * find-me and compass views are offset by the sheet padding. On revoke, both offsets are reset
     * to 0 before the map system lets go of the map.
     */
    private SimpleMapViewOwnerDelegate mMapDelegate = new SimpleMapViewOwnerDelegate() {
        public void onMapViewOwnershipGranted(IxlezoMapView map) {
            updateFindMePadding();
            getCompassView().setTranslationY(bottomPadding());

            mOverviewMapSystem.onMapViewOwnershipGranted(map);
            if (mTouchForwardView != null) {
                mTouchForwardView.setForwardView(getActivity().findViewById(R.id.mapcontainer));
            }
            super.onMapViewOwnershipGranted(map);
        }

        public void onMapViewOwnershipRevoking(IxlezoMapView map) {
            getFindMeView().setTranslationY(0);
            getCompassView().setTranslationY(0);

            mOverviewMapSystem.onMapViewOwnershipRevoking(map);

            super.onMapViewOwnershipRevoking(map);
        };

        public void onBusinessEvent(BusinessEvent event) {
            mOverviewMapSystem.onBusinessEvent(event);
        }

        public void onTouchEvent(BusinessTouchEvent event) {
            mOverviewMapSystem.onTouchEvent(event);
        }

        public void onMapEvent(MapEvent event) {
            mOverviewMapSystem.onMapEvent(event);
        }
        public void onTouchEvent(MapTouchEvent event) {
            mOverviewMapSystem.onTouchEvent(event);
        }

        public void onUserLocationChange(UserLocation location) {
            mOverviewMapSystem.onUserLocationChange(location);
        }

        public void onEnterRegion(int region) {
            mOverviewMapSystem.onEnterRegion(region);
        }

        public void onExitRegion(int region) {
            mOverviewMapSystem.onExitRegion(region);
        }
    };

    /**
     * Swaps the endpoints by passing the store's current destination as the new origin and the
     * origin as the new destination.
     */
    private DebouncedOnClickListener mSwapClickListener = new DebouncedOnClickListener(500) {
        @Override
        public void onDebouncedClick(View view) {
            AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-reverse");
            DirectionsActionCreator.setLocations(getDirectionsStore().getTo(), getDirectionsStore().getFrom());
        }
    };

    /**
     * Only the expanded and collapsed states toggle. Taps while the sheet is dragging, settling or
     * hidden do nothing.
     */
    private View.OnClickListener mListHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mBottomsheetBehavior != null) {
                // Toggle between expanded and collapsed
                switch (mBottomsheetBehavior.getStateSafe()) {
                    case BottomSheetBehavior.STATE_EXPANDED : mBottomsheetBehavior.setStateSafe(BottomSheetBehavior.STATE_COLLAPSED); break;
                    case BottomSheetBehavior.STATE_COLLAPSED : mBottomsheetBehavior.setStateSafe(BottomSheetBehavior.STATE_EXPANDED); break;
                }
            }
        }
    };

    private BottomSheetBehavior.BottomSheetCallback mBottomsheetListener = new BottomSheetBehavior.BottomSheetCallback() {

        // Records whether the sheet was last expanded. Each expand after a collapse logs one list
        // event, and each collapse after an expand logs one map event.
        private boolean mHasBeenExpanded = false;

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            updateFindMePadding();
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED : {
                    if (!mHasBeenExpanded) {
                        mHasBeenExpanded = true;
                        AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-list");
                    }
                    break;
                }
                case BottomSheetBehavior.STATE_COLLAPSED : {
                    if (mHasBeenExpanded) {
                        mHasBeenExpanded = false;
                        AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-map");
                    }
                    break;
                }
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * The last analytics value tells the two entry points apart: 0 for from and 1 for to.
     */
    @OnClick(R.id.directions_from_entrypoint)
    public void fromClicked(View view) {
        AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-search", 0);
        getNavigator().showAutocomplete(Directions.AutocompleteMode.FROM);
    }

    @OnClick(R.id.directions_to_entrypoint)
    public void toClicked(View view) {
        AnalyticsManager.trackEvent(getActivity(), "navigation", "navigation-search", 1);
        getNavigator().showAutocomplete(Directions.AutocompleteMode.TO);
    }
}
