/*
 * Builds the alphabetical country list: the given header section comes first, then one section per
 * first character of the region names, ordered by name. As a SectionIndexer it lets a fast-scroll
 * index map letters to sections, with '*' standing for the header.
 */
package com.ixlezo.mobile.android.view.offline;

import android.widget.SectionIndexer;

import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for multiple sections of offline regions.
 */
final class OfflinePackageCountriesFragment$OfflineRegionAdapter extends SectionedAdapter implements SectionIndexer {

    /**
     * Comparator for Offline Regions by name.
     */
    private static final class OfflineRegionComparator implements Comparator<List<OfflineRegion>> {
        @Override
        public int compare(List<OfflineRegion> o1, List<OfflineRegion> o2) {
            // Each bucket holds names sharing a first character, so comparing the first names
            // orders buckets by that character. Buckets are never empty, so get(0) always
            // succeeds.
            return o1.get(0).getName().compareTo(o2.get(0).getName());
        }
    }

    private HashMap<Character, List<OfflineRegion>> mBuckets = null;
    private Character[] mSectionIndicatorObjects = null;

    public OfflinePackageCountriesFragment$OfflineRegionAdapter(List<OfflineRegion> regions, SectionAdapter headerSection, OfflinePackageCountriesFragment$OfflineRegionSection$Listener listener) {
        super();
        addSection(headerSection);
        mBuckets = new HashMap<>();
        for (OfflineRegion region : regions) {
            // Grouping uses the exact first char, so 'a' and 'A' form separate sections, and an
            // empty name throws here.
            char c = region.getName().charAt(0);
            if (!mBuckets.containsKey(c)) {
                mBuckets.put(c, new ArrayList<OfflineRegion>());
            }
            mBuckets.get(c).add(region);
        }
        // Regions keep their input order inside a bucket; only the buckets are sorted.
        List<List<OfflineRegion>> sorted = new ArrayList<>(mBuckets.values());
        Collections.sort(sorted, new OfflineRegionComparator());

        for (List<OfflineRegion> bucket : sorted) {
            final OfflinePackageCountriesFragment$OfflineRegionSection section = new OfflinePackageCountriesFragment$OfflineRegionSection();
            section.setRegions(bucket);
            section.setListener(listener);
            addSection(section);
        }

        // The first indicator stands for the header section.
        mSectionIndicatorObjects = new Character[sorted.size() + 1];
        mSectionIndicatorObjects[0] = '*';
        for (int i = 0; i < sorted.size(); ++i) {
            // Index i + 1 holds the letter of the i-th sorted bucket, which is section i + 1 after
            // the header, so indices line up with section numbers.
            mSectionIndicatorObjects[i + 1] = sorted.get(i).get(0).getName().charAt(0);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        return getStartingPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end map to the last section instead of being looked up.
        return (position < getItemCount()) ? getSectionIndexForPosition(position) : numberOfSections() - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionIndicatorObjects;
    }
}
