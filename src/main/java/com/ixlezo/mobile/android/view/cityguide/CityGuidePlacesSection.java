/*
 * One section of a sectioned RecyclerView adapter that lists the places for a category. Row 0 is a
 * header with a sort spinner, followed by either a single loading row or one card per place.
 * bindData takes a list store and sets the loading and hidden flags from its state, then copies
 * the places. A sort change from the header re-sorts a second list, mSortedPlaces, and the cards
 * read from that list while the count comes from mPlaces.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;
import com.ixlezo.mobile.android.util.holder.LoadingStateHolder;
import com.ixlezo.mobile.android.util.holder.PlaceCardHorizontalHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityGuidePlacesSection extends SectionedAdapter.SectionAdapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private final CityGuideFilter mFilter;
    private final Region mRegion;
    private boolean mLoading = false;
    private boolean mHidden = false;

    private final List<Place> mPlaces = new ArrayList<>();

    public CityGuidePlacesSection(Context context, CityGuideFilter filter, Region region) {
        mContext = context;
        mFilter = filter;
        mRegion = region;
    }

    /**
     * Each store state maps to rows: a null store hides the section, and so does a failed store or
     * a loaded store with no places. A loading store shows the header and one loader row. Any
     * other state shows the header and one card per place. Places are copied whenever the section
     * is not hidden, even while loading.
     */
    public void bindData(ListStore<Place> places)
    {
        mLoading = places != null && places.loading();
        // Example: a store that is loaded but has size 0 sets mHidden, so getItemCount returns 0
        // and no header shows.
        mHidden = places == null || places.failed() || (places.loaded() && places.size() == 0);

        mPlaces.clear();
        if(!mHidden)
        {
            mPlaces.addAll(places.get());
            sortPlaces();
        }

        notifyDataSetChanged();
    }

    /**
     * The current sort method, starting at best. Each bound header is set to this value.
     */
    int mSortMethod = CityGuidePlaceHeaderViewHolder.SORT_METHOD_BEST;

    /**
     * Handed to each bound header; it forwards spinner changes to this section.
     */
    private CityGuidePlaceHeaderViewHolder.Listener mSortListener = new CityGuidePlaceHeaderViewHolder.Listener() {
        @Override
        public void onSortMethodChanged(int sortMethod) {
            CityGuidePlacesSection.this.onSortMethodChanged(sortMethod);
        }
    };

    /**
     * Re-sorts and refreshes only when the method really changes, so a header reporting back the
     * value it was just set to causes no refresh.
     */
    final void onSortMethodChanged(int method)
    {
        if(method != mSortMethod)
        {
            mSortMethod = method;
            sortPlaces();
            notifyDataSetChanged();
        }
    }

    private final List<Place> mSortedPlaces = new ArrayList<>();

    /**
     * Rebuilds mSortedPlaces from mPlaces. Best keeps the input order, while the other methods
     * look up the device location on every call.
     */
    private void sortPlaces()
    {
        mSortedPlaces.clear();
        mSortedPlaces.addAll(mPlaces);
        if(mSortMethod != CityGuidePlaceHeaderViewHolder.SORT_METHOD_BEST)
        {
            Location best = MapUtils.findBestLocation(mContext);

            // LonLat takes longitude first, then latitude.
            final LonLat userLocation = (best == null) ? null : new LonLat(best.getLongitude(), best.getLatitude());

            Collections.sort(mSortedPlaces, new Comparator<Place>() {
                @Override
                public int compare(Place lhs, Place rhs) {
                    int comparison = 0;

                    // Distance falls back to alphabetical when there is no location. Example: with
                    // a location, places 120.2 m and 120.5 m away sort in that order. Any other
                    // value compares as 0, and because Collections.sort is stable the order stays
                    // the same.
                    switch(mSortMethod)
                    {
                        case CityGuidePlaceHeaderViewHolder.SORT_METHOD_ALPHA:
                            comparison = lhs.getName().compareTo(rhs.getName());
                            break;

                        case CityGuidePlaceHeaderViewHolder.SORT_METHOD_DISTANCE:
                            if(userLocation != null)
                            {
                                // The meter distances are compared directly, so fractional
                                // differences still order places.
                                comparison = Double.compare(lhs.getLocation().getDistanceMeters(userLocation),
                                        rhs.getLocation().getDistanceMeters(userLocation));
                            }
                            else
                            {
                                comparison = lhs.getName().compareTo(rhs.getName());
                            }
                            break;
                    }

                    return comparison;
                }
            });
        }
    }

    /**
     * View type ids; getItemViewTypeCount must return how many there are, which is 3.
     */
    final static int PLACES_HEADER_TYPE = 0;
    final static int PLACES_CARD_TYPE = 1;
    final static int PLACES_LOADER_TYPE = 2;

    @Override
    public int getItemViewTypeCount() {
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns null.
        RecyclerView.ViewHolder holder = null;

        switch(viewType)
        {
            case PLACES_HEADER_TYPE:
                holder = CityGuidePlaceHeaderViewHolder.create(parent.getContext(), parent);
                break;

            case PLACES_CARD_TYPE:
                holder = PlaceCardHorizontalHolder.create(parent.getContext(), parent);
                break;

            case PLACES_LOADER_TYPE:
                holder = LoadingStateHolder.create(parent.getContext(), parent);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. While loading, the count is 2, so only position 1
        // becomes the loader.
        int type = PLACES_CARD_TYPE;
        switch (position)
        {
            case 0:
                type = PLACES_HEADER_TYPE;
                break;

            default:
                type = (mLoading) ? PLACES_LOADER_TYPE : PLACES_CARD_TYPE;
                break;
        }

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        Context context = holder.itemView.getContext();
        switch(viewType)
        {
            case PLACES_HEADER_TYPE: {
                CityGuidePlaceHeaderViewHolder header = (CityGuidePlaceHeaderViewHolder)holder;
                header.getTitle().setText(context.getString(R.string.format_category_places, mFilter.name));
                header.setSortMethod(mSortMethod);
                header.setListener(mSortListener);
                break;
            }

            case PLACES_CARD_TYPE: {
                // The header takes position 0, so position 3 shows the third sorted place.
                final Place place = mSortedPlaces.get(position - 1);
                PlaceCardHorizontalHolder card = (PlaceCardHorizontalHolder)holder;
                card.setPlace(place, null);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs an analytics event with the place's id and name, then opens that
                        // place's screen.
                        AnalyticsManager.trackEvent(v.getContext(),
                                "explore",
                                "explore-featured-place",
                                place.getId(),
                                place.getName());
                        v.getContext().startActivity(IntentUtils.getPlaceIntent(v.getContext(),
                                place.getId()));
                    }
                });
                break;
            }

            case PLACES_LOADER_TYPE:
                break;
        }
    }

    /**
     * Example: 5 loaded places give 6 rows, a loading store gives 2 rows and a hidden section
     * gives 0.
     */
    @Override
    public int getItemCount() {
        return mHidden ? 0 :
                mLoading ? 2 : mPlaces.size() + 1;
    }
}
