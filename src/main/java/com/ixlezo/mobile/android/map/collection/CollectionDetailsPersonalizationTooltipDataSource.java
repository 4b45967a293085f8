/*
 * Chooses one business to show a standalone tooltip for while a user collection is shown. Among
 * the businesses the personalization layer currently tooltips, it finds the one nearest the map
 * view's center. If that business lies in the tooltip system's social zone, it builds a
 * PersonalizationData whose single stream item is the matching collection marker's description.
 * The result is null when no collection is set, no business has a tooltip, the nearest one is
 * outside the zone, or it is not in the collection.
 */
package com.ixlezo.mobile.android.map.collection;

import android.graphics.PointF;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.map.personalization.PersonalizationData;
import com.ixlezo.mobile.android.map.personalization.PersonalizationTooltipSystem;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;

import java.util.HashMap;
import java.util.List;

public class CollectionDetailsPersonalizationTooltipDataSource implements PersonalizationTooltipSystem.DataSource {
  private UserCollection mUserCollection;

  @Override
  public PersonalizationData getPersonalizationDataForSingleton(PersonalizationTooltipSystem personalizationTooltipSystem) {
    PersonalizationData result = null;
    if (mUserCollection != null) {
      HashMap<String, BusinessData> businessesWithTooltips = personalizationTooltipSystem.getPersonalizationLayer().getBusinessesWithTooltips();
      if (businessesWithTooltips.size() > 0) {
        // This starting value is never compared, because the closestBiz null check makes the first
        // business set it.
        double shortestSoFar = 0;
        BusinessData closestBiz = null;

        // Find the closest
        IxlezoMapView mapView = personalizationTooltipSystem.getMapView();
        // The center pixel is half the measured size, so a 1080x1920 view gives (540, 960), which
        // is then turned into map coordinates.
        LonLat mapCenter = mapView.unproject(new PointF(0.5f * mapView.getMeasuredWidth(), 0.5f * mapView.getMeasuredHeight()));
        for (BusinessData bizData : businessesWithTooltips.values()) {
          double distanceMeters = mapCenter.getDistanceMeters(bizData.getLocation());
          // A strict less-than keeps the earlier business when two distances are equal.
          if (closestBiz == null || distanceMeters < shortestSoFar) {
            shortestSoFar = distanceMeters;
            closestBiz = bizData;
          }
        }

        // If the closest is in the social zone, generate a PersonalizationData for its tooltip.
        if (closestBiz != null && personalizationTooltipSystem.isLonLatInSocialZone(closestBiz.getLocation())) {
          String bizId = closestBiz.getBusinessId();
          List<UserCollectionMarker> collectionMarkers = mUserCollection.getMarkers();
          for (UserCollectionMarker marker : collectionMarkers) {
            // Uses the first marker whose business id matches.
            if (marker.mBusiness.getId().equals(bizId)) {
              result = new PersonalizationData();
              result.setBusinessId(bizId);
              result.insertStreamItem(marker.getDescriptionAsActivity());
              break;
            }
          }
        }
      }
    }
    return result;
  }

  public UserCollection getUserCollection() {
    return mUserCollection;
  }

  public void setUserCollection(UserCollection userCollection) {
    mUserCollection = userCollection;
  }
}
