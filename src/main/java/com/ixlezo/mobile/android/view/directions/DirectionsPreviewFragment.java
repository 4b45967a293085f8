/*
 * Shows a route preview: a pager with one page per route instruction and previous/next buttons,
 * while a route overview map system draws the route on the shared map. Data comes from
 * DirectionsStore. onBindData reads the route for the store's mode and its current instruction
 * index, then enables the buttons, centres the map, fills the pager and hands the route to the map
 * system. Button clicks and page swipes do not move the pager themselves. They only send a new
 * index through DirectionsActionCreator.setInstruction, and the pager and buttons are moved by
 * onBindData from the store's index. While the fragment owns the map, a delegate forwards map
 * events to the map system and adjusts the compass and find-me views. Views are bound in
 * onViewCreated and unbound in onDestroyView.
 */
package com.ixlezo.mobile.android.view.directions;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;
import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RouteInstruction;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.actioncreators.DirectionsActionCreator;
import com.ixlezo.mobile.android.flux.store.DirectionsStore;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.util.DebouncedOnClickListener;

public class DirectionsPreviewFragment extends DirectionsFragment {
    /**
     * Filled by the generated ViewBinder in onViewCreated and nulled again by ButterKnife.unbind.
     */
    @Bind(R.id.directions_viewpager) ViewPager mInstructionsViewPager;
    @Bind(R.id.previous) ImageButton mPrevious;
    @Bind(R.id.next) ImageButton mNext;
    @Bind(R.id.buttons_container) View mButtonsContainer;

    // Map Systems
    DirectionsRouteOverviewMapSystem mOverviewMapSystem = new DirectionsRouteOverviewMapSystem();
    /**
     * Created in onViewCreated and nulled in onDestroyView. onBindData dereferences it, so it must
     * only run while the view exists.
     */
    private InstructionPagerAdapter mPagerAdapter = null;

    public DirectionsPreviewFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public MapViewOwnerDelegate getMapViewDelegate() {
        // Returns the delegate below, which is created with the fragment and so is never null
        // here.
        return mMapDelegate;
    }

    /**
     * Forwards map events to the overview map system and updates the map UI when
     * ownership of the map changes.
     */
    private SimpleMapViewOwnerDelegate mMapDelegate = new SimpleMapViewOwnerDelegate() {
        // Hides the compass, lifts the find-me view, and centres the map on the store's current
        // instruction.
        @Override
        public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
            super.onMapViewOwnershipGranted(mapView);
            mOverviewMapSystem.onMapViewOwnershipGranted(mapView);
            getCompassView().setVisibility(View.GONE);
            updateFindMeTranslation();

            // The store may not be available yet when ownership arrives, so zooming is skipped in
            // that case.
            DirectionsStore store = getDirectionsStore();
            if (store != null) {
                zoomMapToInstruction(store.getInstruction());
            }
        }

        @Override
        public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
            // Undoes the changes made on grant: the compass is shown again and the find-me view
            // returns to its untranslated position.
            super.onMapViewOwnershipRevoking(mapView);
            mOverviewMapSystem.onMapViewOwnershipRevoking(mapView);
            getCompassView().setVisibility(View.VISIBLE);
            getFindMeView().setTranslationY(0.0f);
        }

        @Override
        public void onBusinessEvent(BusinessEvent businessEvent) {
            // This and the remaining overrides pass each map event on to the overview map system
            // unchanged.
            mOverviewMapSystem.onBusinessEvent(businessEvent);
        }

        @Override
        public void onTouchEvent(BusinessTouchEvent businessTouchEvent) {
            mOverviewMapSystem.onTouchEvent(businessTouchEvent);
        }

        @Override
        public void onMapEvent(MapEvent mapEvent) {
            mOverviewMapSystem.onMapEvent(mapEvent);
        }

        @Override
        public void onTouchEvent(MapTouchEvent mapTouchEvent) {
            mOverviewMapSystem.onTouchEvent(mapTouchEvent);
        }

        @Override
        public void onUserLocationChange(UserLocation userLocation) {
            mOverviewMapSystem.onUserLocationChange(userLocation);
        }

        @Override
        public void onEnterRegion(int regionId) {
            mOverviewMapSystem.onEnterRegion(regionId);
        }

        @Override
        public void onExitRegion(int regionId) {
            mOverviewMapSystem.onExitRegion(regionId);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_directions_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before the listeners and adapter below touch mNext, mPrevious and
        // the pager.
        ButterKnife.bind(this, view);

        // Set up buttons
        mNext.setOnClickListener(mNextClick);
        mPrevious.setOnClickListener(mPreviousClick);

        getToolbar().setTitle(R.string.route_preview);

        // The adapter starts with no route and reports 0 pages until onBindData calls setRoute.
        mPagerAdapter = new InstructionPagerAdapter();
        mInstructionsViewPager.setAdapter(mPagerAdapter);
        mInstructionsViewPager.addOnPageChangeListener(mPageListener);

        // Update padding on the map based on layout
        updateMapPadding();
        updateFindMeTranslation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this point onBindData must not run, because it uses mPagerAdapter.
        mPagerAdapter = null;

        // Views
        mNext.setOnClickListener(null);
        mPrevious.setOnClickListener(null);

        // Listeners are cleared above while mNext and mPrevious are still bound. unbind then sets
        // them to null.
        ButterKnife.unbind(this);
    }

    /**
     * This method will set an ImageButton's state.
     */
    private void setButtonEnabled(View button, boolean enabled) {
        // A disabled button stays enabled as a View. It only stops being clickable and is drawn at
        // half opacity.
        if (enabled) {
            button.setClickable(true);
            button.setAlpha(1.0f);
        } else {
            button.setClickable(false);
            button.setAlpha(0.5f);
        }
    }

    @Override
    protected void onBindData(DirectionsStore directionsStore) {
        // Get route
        Route route = directionsStore.get(directionsStore.getMode());
        // With no route for the current mode, the buttons, map and pager keep their previous
        // state.
        if (route != null) {
            int instruction = directionsStore.getInstruction();
            // Example with 5 instructions: at index 0 previous is disabled; at index 4 next is
            // disabled because 4 < 4 is false.
            setButtonEnabled(mPrevious, (instruction > 0));
            setButtonEnabled(mNext, (instruction < route.getInstructions().length - 1));

            // Update map and pager
            zoomMapToInstruction(directionsStore.getInstruction());
            // The route is set before setCurrentItem so that the pager already has a page for the
            // index.
            mPagerAdapter.setRoute(route, directionsStore.getFrom(), directionsStore.getTo());
            // If the page changes, onPageSelected fires with a position equal to the store's
            // index, so mPageListener sends no action back.
            mInstructionsViewPager.setCurrentItem(directionsStore.getInstruction());

            // Update the map
            mOverviewMapSystem.setData(route, null, null);
        }
    }

    /**
     * Update the padding on the map to ensure map overlays don't obstruct the map.
     */
    private void updateMapPadding() {
        // Gutter is 32 dp in pixels, e.g. 64 px at density 2. If layout has not run yet, getBottom
        // and getHeight are 0 and the padding is only the gutter.
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int gutter = (int)(32.0f * density);

        // Example: gutter 64 and pager bottom 300 give a top padding of 364, so the route is
        // fitted below the instruction pager.
        final int top = gutter + mInstructionsViewPager.getBottom();
        final int bottom = gutter + mButtonsContainer.getHeight();
        final Rect mapPadding = new Rect(gutter, top, gutter, bottom);
        mOverviewMapSystem.setPadding(mapPadding);
    }

    private float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Moves the find-me view up by 16 dp plus the toolbar height. For example, density 3 and a 168
     * px toolbar give -(48 + 168) = -216 px. Does nothing when there is no find-me view.
     */
    final void updateFindMeTranslation() {
        if (getFindMeView() != null) {
            float padding = 16.0f * density(getFindMeView().getContext());
            float height = getFindMeView().getContext().getResources().getDimension(R.dimen.toolbar_height);
            getFindMeView().setTranslationY(-(padding + height));
        }
    }

    /**
     * Update map to another instruction index.
     */
    final void zoomMapToInstruction(int instructionIndex) {
        // Without a map view the route is still looked up, but no camera move happens.
        IxlezoMapView mapView = mMapDelegate.getMapView();

        // Resolve instructions
        Route route = getDirectionsStore().get(getDirectionsStore().getMode());
        // Without a route for the current mode there is nothing to zoom to yet.
        if (route == null) {
            return;
        }
        // instructionIndex must lie within the route's instruction array. The instruction's
        // beginShapeIndex picks the route point the map centres on at zoom 17.
        RouteInstruction instruction = route.getInstructions()[instructionIndex];

        if (mapView != null) {
            mapView.setCenterAnimated(
                    route.getPoints()[instruction.beginShapeIndex], 17.0f, 500);
        }
    }

    /**
     * Sends index - 1 only when the current index is above 0 and records a previous event. The
     * pager moves once the new index is bound.
     */
    private DebouncedOnClickListener mPreviousClick = new DebouncedOnClickListener(500) {
        @Override
        public void onDebouncedClick(View v) {
            int instructionIndex = getDirectionsStore().getInstruction();
            if (instructionIndex > 0) {
                DirectionsActionCreator.setInstruction(instructionIndex - 1);
                AnalyticsManager.trackEvent(getActivity(), "navigation",
                        "navigation-preview-previous");
            }
        }
    };

    /**
     * Mirrors the previous button and sends index + 1 only when a later instruction exists.
     */
    private DebouncedOnClickListener mNextClick = new DebouncedOnClickListener(500) {
        @Override
        public void onDebouncedClick(View v) {
            // Get route
            DirectionsStore store = getDirectionsStore();
            Route route = store.get(store.getMode());
            int instructionIndex = store.getInstruction();
            // The route check and the upper bound mirror the next-button check in onBindData.
            if (route != null && instructionIndex < route.getInstructions().length - 1) {
                DirectionsActionCreator.setInstruction(instructionIndex + 1);
                AnalyticsManager.trackEvent(getActivity(), "navigation",
                        "navigation-preview-next");
            }
        }
    };

    /**
     * Handles swipes. A page one step ahead or behind the store's index is tracked as next or
     * previous. A jump of more than one page sends the new index without an analytics event. A
     * position equal to the store's index sends nothing.
     */
    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Do nothing
        }

        @Override
        public void onPageSelected(int position) {
            int instructionIndex = getDirectionsStore().getInstruction();
            if (position != instructionIndex) {
                if (position == instructionIndex + 1) {
                    AnalyticsManager.trackEvent(getActivity(), "navigation",
                            "navigation-preview-next");
                } else if (position == instructionIndex - 1) {
                    AnalyticsManager.trackEvent(getActivity(), "navigation",
                            "navigation-preview-previous");
                }
                DirectionsActionCreator.setInstruction(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Do nothing
        }
    };

    /**
     * Builds one DirectionsInstructionPreviewItem page per route instruction. Each page view also
     * serves as the pager's key object.
     */
    private static final class InstructionPagerAdapter extends PagerAdapter {
        private Route mRoute = null;
        private DirectionsLocation mStart = null;
        private DirectionsLocation mEnd = null;

        public void setRoute(Route route, DirectionsLocation start, DirectionsLocation end) {
            // Compares by reference, so rebinding the same route and locations does not rebuild
            // the pages. Any changed reference triggers notifyDataSetChanged.
            if (mRoute != route || mStart != start || mEnd != end) {
                mRoute = route;
                mStart = start;
                mEnd = end;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // A null route gives 0 pages.
            return (mRoute == null ? 0 : mRoute.getInstructions().length);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and added to the container explicitly, so the item
            // can be returned as the key object.
            DirectionsInstructionPreviewItem item =
                    (DirectionsInstructionPreviewItem)LayoutInflater.from(container.getContext())
                    .inflate(R.layout.view_directions_instruction_preview_item, container, false);
            item.setData(mRoute, position, mStart, mEnd);
            container.addView(item);
            return item;
        }
    }
}
