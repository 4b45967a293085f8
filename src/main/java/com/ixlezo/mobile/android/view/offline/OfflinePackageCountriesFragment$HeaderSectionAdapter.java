/*
 * Supplies the first section of the offline-package list: a row holding the top cities view, then,
 * when nearby packages exist, a header, one row per nearby package and a closing header. With no
 * nearby packages, only one header follows the top row. getItemViewType and onBindViewHolder work
 * out the row kind from the position and the size of mNearbyRegions, so both must stay in step
 * with getItemCount. The setters replace the stored lists and notify the adapter. Tapping a row
 * logs an analytics event and opens OfflinePackageDetailActivity.
 */
package com.ixlezo.mobile.android.view.offline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.store.OfflinePackageUpdatesStore;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;
import com.ixlezo.mobile.android.util.holder.ListSectionHeaderHolder;
import com.ixlezo.mobile.android.util.holder.OfflinePackageViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the top offline regions and nearby regions.
 */
final class OfflinePackageCountriesFragment$HeaderSectionAdapter extends SectionedAdapter.SectionAdapter<RecyclerView.ViewHolder> {

    private static final int POSITION_TOP_PLACES = 0;
    private static final int POSITION_NEARBY_PLACES_HEADER = 1;
    /**
     * Nearby package rows start right after the nearby header, at position 2.
     */
    private static final int POSITION_NEARBY_PLACES_START = POSITION_NEARBY_PLACES_HEADER + 1;

    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_TOP_PLACES = 1;
    private static final int TYPE_NEARBY_REGION = 2;

    private final List<OfflinePackage> mNearbyRegions = new ArrayList<>();
    private final List<TopOfflineCity> mTopRegions = new ArrayList<>();

    /**
     * Shows the package with its pending-update flag from OfflinePackageUpdatesStore. On tap it
     * logs the package name under downloadmanager-nearby, then opens the package's detail screen.
     */
    private void bindNearbyPackage(OfflinePackageViewHolder holder, final OfflinePackage pack) {
        holder.setData(pack, OfflinePackageUpdatesStore.getInstance().hasUpdate(pack.packageId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.trackEvent(v.getContext(), "downloadmanager", "downloadmanager-nearby", pack.name);
                v.getContext().startActivity(OfflinePackageDetailActivity.getIntent(v.getContext(), pack));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The top row and one header are always counted (2), and a non-empty nearby list adds its
        // rows plus the closing header. With 3 nearby packages the count is 3 + 1 + 2 = 6; with
        // none it is 2.
        return (mNearbyRegions.size() > 0 ? mNearbyRegions.size() + 1 : 0) + POSITION_NEARBY_PLACES_START;
    }

    @Override
    public int getItemViewType(int position) {
        int result = TYPE_TOP_PLACES;
        if (position != POSITION_TOP_PLACES) {
            if (mNearbyRegions.size() > 0) {
                result = TYPE_NEARBY_REGION;
                if (position == POSITION_NEARBY_PLACES_HEADER) {
                    result = TYPE_SECTION_HEADER;
                } else if (position - POSITION_NEARBY_PLACES_START >= mNearbyRegions.size()) {
                    result = TYPE_SECTION_HEADER;
                }
            } else {
                // Without nearby packages, position 1 is the only header.
                result = TYPE_SECTION_HEADER;
            }
        }
        return result;
    }

    @Override
    public int getItemViewTypeCount() {
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int nextSectionStart) {
        if (position == POSITION_TOP_PLACES) {
            final TopOfflineCitiesView list = ((TopOfflineCitiesView) holder.itemView);
            // The top row is rebound with the current mTopRegions and a fresh listener on every
            // bind.
            list.setData(mTopRegions);
            list.setListener(new TopOfflineCitiesView.OnCitySelectedListener() {
                @Override
                public void onCitySelected(TopOfflineCity city) {
                    AnalyticsManager.trackEvent(list.getContext(), "downloadmanager", "downloadmanager-top", city.name);
                    list.getContext().startActivity(OfflinePackageDetailActivity.getIntent(list.getContext(), city.id));
                }
            });
        } else if (mNearbyRegions.size() > 0) {
            if (position == POSITION_NEARBY_PLACES_HEADER) {
                ((ListSectionHeaderHolder) holder).setTitleText(holder.itemView.getContext().getString(2131296847));
            } else if (position - POSITION_NEARBY_PLACES_START < mNearbyRegions.size()) {
                // Nearby rows are offset by POSITION_NEARBY_PLACES_START, so position 2 binds
                // mNearbyRegions.get(0).
                bindNearbyPackage(((OfflinePackageViewHolder) holder), mNearbyRegions.get(position - POSITION_NEARBY_PLACES_START));
            } else {
                ((ListSectionHeaderHolder) holder).setTitleText(holder.itemView.getContext().getString(2131296846));
            }
        } else {
            ((ListSectionHeaderHolder) holder).setTitleText(holder.itemView.getContext().getString(2131296846));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        switch (viewType) {
            case TYPE_SECTION_HEADER: {
                result = ListSectionHeaderHolder.create(parent.getContext(), parent);
                break;
            }
            case TYPE_TOP_PLACES: {
                // The top cities view needs no holder logic of its own, so an anonymous ViewHolder
                // just wraps it and onBindViewHolder reaches it through itemView.
                result = new RecyclerView.ViewHolder(new TopOfflineCitiesView(parent.getContext())) {/*no-op*/
                };
                break;
            }
            case TYPE_NEARBY_REGION: {
                result = OfflinePackageViewHolder.create(parent.getContext(), parent);
                break;
            }
            default: {
                break;
            }
        }
        return result;
    }

    public void setNearbyRegions(List<OfflinePackage> regions) {
        // Copies the given list, so later changes to the caller's list are not shown until this is
        // called again.
        mNearbyRegions.clear();
        mNearbyRegions.addAll(regions);
        notifyDataSetChanged();
    }

    public void setTopRegions(List<TopOfflineCity> regions) {
        mTopRegions.clear();
        mTopRegions.addAll(regions);
        notifyDataSetChanged();
    }
}
