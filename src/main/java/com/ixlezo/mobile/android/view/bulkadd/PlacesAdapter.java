/*
 * Renders the owning view's mPlaces list as autocomplete rows, reading the list, query and
 * listeners straight from the owner's fields instead of keeping its own copy. Each row's position
 * is kept in its view tag so the single row click listener made per holder can find the current
 * result. Place rows get an add/done toggle icon that calls the bulk-add listener. Taxonomy rows
 * show a near-city or map-area subtitle and, for categories and chains, a logo loaded by URL.
 * Location rows show an address and a home icon, and every title and subtitle goes through the
 * owner's query highlighting.
 */
package com.ixlezo.mobile.android.view.bulkadd;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultLocation;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.MeasurementLocale;
import com.ixlezo.mobile.android.util.holder.ListTitleDetailAutocompleteHolder;

import java.util.Locale;

class PlacesAdapter extends RecyclerView.Adapter<ListTitleDetailAutocompleteHolder> {
    /**
     * The owner's mPlaces must be set, as onFinishInflate does, before getItemCount is called.
     */
    final SearchAutocompleteViewBulkAdd owner;

    PlacesAdapter(SearchAutocompleteViewBulkAdd owner) {
        this.owner = owner;
    }

    @Override
    public int getItemCount() {
        return owner.mPlaces.size();
    }

    @Override
    public void onBindViewHolder(final ListTitleDetailAutocompleteHolder holder, int position) {
        // The position tag is read back by the click listener from onCreateViewHolder.
        holder.itemView.setTag(position);
        final SearchResult result = owner.mPlaces.get(position);
        // Holders are recycled, so colour and disabled state are reset here before each result
        // type overrides them.
        holder.setTitleText(result.getName());
        holder.setTitleTextColor(ContextCompat.getColor(owner.getContext(), R.color.dark_primary_text));
        holder.setDisabled(false);

        String title = result.getName();
        String subtitle = "";
        LonLat userLocation;
        if (result instanceof SearchResultPlace) {
            final SearchResultPlace place = (SearchResultPlace)result;
            subtitle = place.convertToPlace().getFormattedAddressString(owner.getContext());

            holder.setTitleTextColor(ContextCompat.getColor(owner.getContext(), R.color.primary));
            // Add is the default icon, done replaces it for picked businesses, and a business
            // already in the collection loses its icon and is disabled, which wins over both.
            holder.setIconResource(R.drawable.ic_content_add_circle_outline_black_24dp);
            if (owner.mOnBulkAddListener != null && owner.mOnBulkAddListener.isAdded(place.mBusinessId)) {
                holder.setIconResource(R.drawable.ic_action_done_green_24dp);
            }
            if (owner.mOnBulkAddListener != null && owner.mOnBulkAddListener.isAlreadyInCollection(place.mBusinessId)) {
                holder.setIconBitmap(null);
                holder.setDisabled(true);
            }
            holder.setIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click checks isAdded at tap time rather than at bind time, so repeated
                    // taps alternate between remove and add and swap the icon directly without
                    // rebinding.
                    if (owner.mOnBulkAddListener != null && owner.mOnBulkAddListener.isAdded(place.mBusinessId)) {
                        holder.setIconResource(R.drawable.ic_content_add_circle_outline_black_24dp);
                        owner.mOnBulkAddListener.removeBusiness(place.mBusinessId);
                    } else if (owner.mOnBulkAddListener != null) {
                        holder.setIconResource(R.drawable.ic_action_done_green_24dp);
                        owner.mOnBulkAddListener.addBusiness(place.mBusinessId);
                    }
                }
            });

            MapState mapState = MapState.getCurrentState();
            if (mapState != null) {
                userLocation = mapState.getUserLocation();
            } else {
                userLocation = null;
            }
            // Distance shows only with no bulk-add listener and a user location other than exactly
            // (0, 0).
            if (owner.mOnBulkAddListener == null && userLocation != null && !userLocation.equals(new LonLat(0.0, 0.0))) {
                double distance = place.getLocation().getDistanceMeters(userLocation) * MeasurementLocale.METERS_TO_MILES;
                // Under 5 miles one decimal is kept, so 3.26 shows as "3.3 mi", while 12.8 is cast
                // down to "12 mi".
                if (distance < 5) {
                    holder.getDistanceView().setText(String.format(Locale.US, "%.1f mi", distance));
                } else {
                    holder.getDistanceView().setText(String.format(Locale.US, "%d mi", (int) distance));
                }
                holder.getDistanceView().setVisibility(View.VISIBLE);
            } else {
                holder.getDistanceView().setVisibility(View.GONE);
            }
        } else if (result instanceof SearchResultTaxonomy) {
            // Hidden explicitly because a recycled row may still show a distance from an earlier
            // place.
            holder.getDistanceView().setVisibility(View.GONE);
            SearchResultTaxonomy taxonomyResult = (SearchResultTaxonomy)result;
            if (taxonomyResult.mNearCity != null) {
                subtitle = owner.getContext().getString(R.string.search_in_format, taxonomyResult.mNearCity.mName);
            } else {
                subtitle = owner.getContext().getString(R.string.search_over_map_area);
            }
            // Sizes are read once here and captured as finals for the image callback.
            final int iconSize = owner.getResources().getDimensionPixelSize(R.dimen.rounded_corner_icon_size);
            final int cornerRadius = owner.getResources().getDimensionPixelSize(R.dimen.icon_corner_radius);
            if (taxonomyResult.getType() == IxlezoObject.ObjectType.CATEGORY
                    || taxonomyResult.getType() == IxlezoObject.ObjectType.CHAIN) {
                // The play icon is a placeholder until the loader returns a bitmap; an error or a
                // response without a bitmap, such as an immediate one before loading ends, leaves
                // it in place.
                holder.setIconResource(R.drawable.ic_launcher_play);
                holder.setIconUrl(Place.getLogoImageUrl(owner.getContext(),
                        taxonomyResult.mLogoImage,
                        taxonomyResult.mCategoryIcon),
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response.getBitmap() != null) {
                                    // The bitmap is scaled to an iconSize square and then given
                                    // rounded corners of cornerRadius.
                                    holder.setIconDrawable(GraphicsUtils.createCornerRadiusDrawable(owner.getResources(), Bitmap.createScaledBitmap(response.getBitmap(), iconSize, iconSize, false), cornerRadius));
                                }
                            }
                        });
            } else {
                // Taxonomy results other than categories and chains show no icon.
                holder.setIconBitmap(null);
            }
        } else if (result instanceof SearchResultLocation) {
            holder.getDistanceView().setVisibility(View.GONE);
            SearchResultLocation resultLocation = (SearchResultLocation)result;
            title = resultLocation.getName();
            subtitle = resultLocation.mAddress;
            holder.setIconResource(R.drawable.ic_home_black_24dp);
        }

        // This replaces the plain title set at the top with a highlighted one; result types not
        // matched above keep an empty subtitle.
        holder.setTitleText(owner.highlightQuery(owner.mCurrentQuery, title));
        holder.setSubtitleText(owner.highlightQuery(owner.mCurrentQuery, subtitle));
    }

    @Override
    public ListTitleDetailAutocompleteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListTitleDetailAutocompleteHolder holder = ListTitleDetailAutocompleteHolder.create(parent.getContext(), parent);
        // One listener per holder is enough because it reads the position from the tag on each
        // click; the bounds check drops taps on rows whose position is outside a list replaced
        // since binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (owner.mResultClickListener != null) {
                    int position = (Integer)view.getTag();
                    if (position >= 0 && position < owner.mPlaces.size()) {
                        owner.mResultClickListener.onResultClick(owner.mPlaces.get(position));
                    }
                }
            }
        });
        return holder;
    }
}
