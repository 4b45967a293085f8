/*
 * Feeds a RecyclerView with one header row followed by the collection's markers, so adapter
 * position 0 is the header and position p shows marker p-1. The header view gets a selection
 * listener whose chosen index switches the sort method. The constructor, setCollection and
 * setSortMethod all end in setMarkers, which sorts a copy of the list and refreshes every row.
 * Marker rows forward their actions to the Listener given at construction. Stable ids are enabled:
 * the header always has id 0 and each marker uses the hash code of its id.
 */
package com.ixlezo.mobile.android.util.adapter;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.holder.UserCollectionMarkerViewHolder;
import com.ixlezo.mobile.android.view.detail.CollectionListHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An adapter meant for displaying a user's UserCollection in a RecyclerView.
 */
public class UserCollectionMarkerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder checks only for the header value, so any other view type builds a marker
     * holder.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_MARKER = 1;

    /**
     * Sort by creation date, newest first.
     */
    public static final int SORT_METHOD_RECENT = 1;
    /**
     * Sort by distance between the user and the marker.
     */
    public static final int SORT_METHOD_DISTANCE = 2;
    /**
     * Sort by name.
     */
    public static final int SORT_METHOD_ALPHABETICAL = 3;

    private Context mContext;
    private List<UserCollectionMarker> mMarkers = new ArrayList<>();
    /**
     * Read by sortMarkers each time the list is set, so the constructor sorts newest first unless
     * the method changes later.
     */
    private int mSortMethod = SORT_METHOD_RECENT;

    /**
     * Set the sorting method.
     * @param method one of the SORT_METHOD_ constants
     */
    final void setSortMethod(int method) {
        // No unsorted copy is kept, so the new order is built from the already sorted mMarkers.
        mSortMethod = method;
        setMarkers(mMarkers);
    }

    /**
     * Set the markers for the adapter, after sorting based on the selected sorting method.
     *
     * @param markers the markers to show
     */
    private void setMarkers(List<UserCollectionMarker> markers) {
        // sortMarkers returns a new ArrayList, so the adapter does not hold the caller's list. A
        // full refresh is used because sorting can move any row.
        mMarkers = sortMarkers(markers);
        notifyDataSetChanged();
    }

    /**
     * Sort the markers based on the selected sort method.
     * @param unsorted unsorted markers
     * @return sorted markers, otherwise identical to the unsorted version
     */
    private List<UserCollectionMarker> sortMarkers(List<UserCollectionMarker> unsorted) {
        List<UserCollectionMarker> sorted = new ArrayList<>(unsorted);

        // Stays null when the distance case finds no location or the method matches no case, and
        // the list then keeps its input order.
        Comparator<UserCollectionMarker> comparator = null;
        switch (mSortMethod) {
            case SORT_METHOD_ALPHABETICAL:
                comparator = new Comparator<UserCollectionMarker>() {
                    @Override
                    public int compare(UserCollectionMarker markerA, UserCollectionMarker markerB) {
                        return markerA.getName().compareTo(markerB.getName());
                    }
                };
                break;
            case SORT_METHOD_DISTANCE: {
                // Without a known location the distance case leaves the comparator null, so the
                // markers keep their previous order.
                Location location = MapUtils.findBestLocation(mContext);
                if (location != null) {
                    final LonLat userLonLat = new LonLat(location.getLongitude(), location.getLatitude());

                    comparator = new Comparator<UserCollectionMarker>() {
                        @Override
                        public int compare(UserCollectionMarker markerA, UserCollectionMarker markerB) {
                            final LonLat lonLatA = markerA.mBusiness.getLocation();
                            final LonLat lonLatB = markerB.mBusiness.getLocation();

                            // Both distances are recomputed on every comparison rather than cached
                            // per marker.
                            double distanceA = lonLatA.getDistanceMeters(userLonLat);
                            double distanceB = lonLatB.getDistanceMeters(userLonLat);

                            return Double.compare(distanceA, distanceB);
                        }
                    };
                }
                break;
            }
            case SORT_METHOD_RECENT:
                comparator = new Comparator<UserCollectionMarker>() {
                    @Override
                    public int compare(UserCollectionMarker markerA, UserCollectionMarker markerB) {
                        // Negating the natural order puts the latest createdAt first. For example,
                        // if A is newer than B, compareTo returns a positive value, which becomes
                        // negative, so A sorts before B.
                        return markerA.getCreatedAt().compareTo(markerB.getCreatedAt()) * -1;
                    }
                };
                break;
        }

        if (comparator != null) {
            // Collections.sort is stable, so markers that compare equal keep their previous
            // relative order.
            Collections.sort(sorted, comparator);
        }

        return sorted;
    }

    public static interface Listener {
        void onPlaceClicked(Place business);
        void onViewPhoto(UserCollectionMarker marker);
        void onEdit(UserCollectionMarker marker);
        void onToggleLike(UserCollectionMarker marker);
        void onViewDetails(UserCollectionMarker marker);
        void onDelete(UserCollectionMarker marker);
    }

    private UserCollection mUserCollection;

    final Listener mListener;

    public UserCollectionMarkerAdapter(Context context, UserCollection userCollection, Listener listener) {
        mContext = context;
        mUserCollection = userCollection;
        mListener = listener;
        // Stable ids make RecyclerView rely on getItemId, which must stay consistent with the
        // marker at each position.
        this.setHasStableIds(true);

        setMarkers(userCollection.getMarkers());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header needs no binding, so a bare anonymous ViewHolder is enough, and
        // onBindViewHolder skips position 0.
        if (viewType == VIEW_TYPE_HEADER) {
            CollectionListHeader header = new CollectionListHeader(parent.getContext());

            header.setOnItemSelectedListener(mSortSelectedListener);
            return new RecyclerView.ViewHolder(header) {
            };
        } else {
            return UserCollectionMarkerViewHolder.create(parent.getContext(), parent);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header and is left as created. Other positions shift down by one, so
        // adapter position 3 binds mMarkers index 2.
        if (position > 0) {
            position--;
            UserCollectionMarkerViewHolder markerHolder = (UserCollectionMarkerViewHolder) holder;

            // So the click listeners are all about the same marker
            final UserCollectionMarker marker = mMarkers.get(position);
            markerHolder.setData(mUserCollection, mMarkers.get(position), null);
            // A fresh listener is set on every bind, so a recycled holder always forwards to this
            // adapter's Listener. The marker passed to each callback comes from the view holder.
            markerHolder.setListener(new UserCollectionMarkerViewHolder.Listener() {
                @Override
                public void onPhotoTapped(UserCollectionMarker marker) {
                    mListener.onViewPhoto(marker);
                }

                @Override
                public void onEdit(UserCollectionMarker marker) {
                    mListener.onEdit(marker);
                }

                @Override
                public void onToggleLike(UserCollectionMarker marker) {
                    mListener.onToggleLike(marker);
                }

                @Override
                public void onViewDetails(UserCollectionMarker marker) {
                    mListener.onViewDetails(marker);
                }

                @Override
                public void onDelete(UserCollectionMarker marker) {
                    mListener.onDelete(marker);
                }
            });

            // The whole-row click reports the business of the marker captured for this bind.
            markerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPlaceClicked(marker.mBusiness);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty collection still yields one item.
        return mMarkers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 1) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_MARKER;
        }
    }

    @Override
    public long getItemId(int position) {
        // The header's id is fixed at 0, and each marker's id comes from the hash code of its own
        // id.
        if (position < 1) {
            return 0;
        } else {
            // Subtract 1 because of the header position
            return mMarkers.get(position - 1).getId().hashCode();
        }
    }

    /**
     * The new collection's markers are sorted with the current sort method, not reset to recent.
     */
    public void setCollection(UserCollection collection) {
        mUserCollection = collection;

        setMarkers(collection.getMarkers());
    }

    final private AdapterView.OnItemSelectedListener mSortSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions map to the selector's order of recent, alphabetical and distance, which is
            // not the numeric order of the constants (1, 3, 2). Any other position leaves the sort
            // unchanged.
            switch (position) {
                case 0: // Recent
                    setSortMethod(SORT_METHOD_RECENT);
                    break;
                case 1: // Alphabetical
                    setSortMethod(SORT_METHOD_ALPHABETICAL);
                    break;
                case 2: // Distance
                    setSortMethod(SORT_METHOD_DISTANCE);
                    break;
                default:
                    break;
            }
        }

        // When nothing is selected, the current sort method stays in place.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
