/*
 * Picks the business with a tooltip that lies nearest the map's screen center and returns its
 * personalization data, but only when that business is inside the system's social zone; otherwise
 * it returns null. All state comes from the PersonalizationTooltipSystem held since construction:
 * its personalization layer supplies the businesses and their data, and its map view turns the
 * screen center into a longitude/latitude.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.graphics.PointF;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.LonLat;

import java.util.ArrayList;
import java.util.HashMap;

class DefaultPersonalizationDataSource implements PersonalizationTooltipSystem.DataSource {
    @Override
    public PersonalizationData getPersonalizationDataForSingleton(PersonalizationTooltipSystem owner)
    {
        HashMap<String, BusinessData> directory = tooltipSystem.mPersonalizationLayer.getBusinessesWithTooltips();
        // An empty directory skips the search and falls through to null.
        if(directory.size() > 0)
        {
            //Find the closest business to the center of the screen
            LonLat centerLonLat = tooltipSystem.mMapView.unproject(new PointF(tooltipSystem.mMapView.getMeasuredWidth() * 0.5f, tooltipSystem.mMapView.getMeasuredHeight() * 0.5f));
            BusinessData best = null;
            double bestDist = 0.0;

            ArrayList<BusinessData> businesses = new ArrayList<BusinessData>(directory.values());
            for(BusinessData b: businesses)
            {
                double d = centerLonLat.getDistanceMeters(b.getLocation());
                // The best == null test takes the first business whatever bestDist's initial 0.0;
                // strict < keeps the earlier of equal distances in iteration order, e.g. 40 m then
                // 40 m keeps the first.
                if(best == null || d < bestDist)
                {
                    best = b;
                    bestDist = d;
                }
            }

            // Only the single nearest business is checked against the social zone; if it lies
            // outside, no farther business is tried and null is returned.
            if(best != null && tooltipSystem.isLonLatInSocialZone(best.getLocation()))
            {
                return tooltipSystem.mPersonalizationLayer.getPersonalDataForBusiness(best.getBusinessId());
            }


        }

        return null;
    }

    final PersonalizationTooltipSystem tooltipSystem;

    DefaultPersonalizationDataSource(PersonalizationTooltipSystem owner)
    {
        tooltipSystem = owner;
    }
}
