/*
 * Shows one letter's regions as rows, flags the first row to its holder, and forwards row taps to
 * an optional listener.
 */
package com.ixlezo.mobile.android.view.offline;

import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a section of offline regions sharing the same first letter.
 */
final class OfflinePackageCountriesFragment$OfflineRegionSection extends SectionedAdapter.SectionAdapter<OfflineCountryViewHolder> {

    private final ArrayList<OfflineRegion> mRegions = new ArrayList<>();
    OfflinePackageCountriesFragment$OfflineRegionSection$Listener mListener = null;

    @Override
    public int getItemCount() {
        return mRegions.size();
    }

    @Override
    public void onBindViewHolder(OfflineCountryViewHolder holder, int position, int nextSectionPosition) {
        final OfflineRegion region = mRegions.get(position);
        // The flag is true only at position 0, the first row of this section.
        holder.setData(region, position == 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, not at bind time, so a later
                // setListener takes effect; with no listener, taps do nothing.
                if (mListener != null) {
                    mListener.onCountrySelected(region);
                }
            }
        });
    }

    @Override
    public OfflineCountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OfflineCountryViewHolder.create(parent.getContext(), parent);
    }

    public void setListener(OfflinePackageCountriesFragment$OfflineRegionSection$Listener listener) {
        mListener = listener;
    }

    /**
     * Copies the list without calling notifyDataSetChanged; OfflineRegionAdapter sets it before
     * adding the section.
     */
    public void setRegions(List<OfflineRegion> regions) {
        mRegions.clear();
        mRegions.addAll(regions);
    }
}
