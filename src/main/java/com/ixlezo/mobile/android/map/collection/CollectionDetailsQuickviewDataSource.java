/*
 * Supplies quickview contents for a business tapped while a user collection is displayed.
 * getDataForBusiness builds a Place from the map business data and copies the liked flag from the
 * personalization layer's data. When the collection marker's description is non-empty, it adds
 * that description as the only activity item. It returns null when no collection or no
 * personalization layer is set.
 */
package com.ixlezo.mobile.android.map.collection;

import android.text.TextUtils;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.mobile.android.map.personalization.PersonalizationData;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.view.businessquickview.BusinessQuickviewSystem;

import java.util.ArrayList;
import java.util.List;

public class CollectionDetailsQuickviewDataSource implements BusinessQuickviewSystem.DataSource {
  private UserCollection mUserCollection;

  /**
   * Scans the collection markers in order and returns the first whose business id matches. Returns
   * null when none matches or no collection is set.
   */
  private UserCollectionMarker findUserCollectionMarker(String businessId) {
    if (mUserCollection != null) {
      List<UserCollectionMarker> markers = mUserCollection.getMarkers();
      for (UserCollectionMarker marker : markers) {
        if (marker.mBusiness.getId().equals(businessId)) {
          return marker;
        }
      }
    }
    return null;
  }

  @Override
  public BusinessQuickviewSystem.Data getDataForBusiness(BusinessQuickviewSystem businessQuickviewSystem, BusinessData businessData) {
    BusinessQuickviewSystem.Data result = null;
    if (mUserCollection != null && businessQuickviewSystem.getPersonalizationLayer() != null) {
      PersonalizationData personalizationData = businessQuickviewSystem.getPersonalizationLayer().getPersonalDataForBusiness(businessData.getBusinessId());
      UserCollectionMarker marker = findUserCollectionMarker(businessData.getBusinessId());

      result = new BusinessQuickviewSystem.Data();
      result.mPlace = new Place(businessData);

      // Without personalization data the place keeps whatever liked state the Place constructor
      // gave it.
      if (personalizationData != null) {
        result.mPlace.setLiked(personalizationData.isLiked());
      }

      if (marker != null) {
        ArrayList<ActivityItem> activityItems = new ArrayList<>();

        // Only show activity item if there's a valid string.
        if (!TextUtils.isEmpty(marker.getDescription())) {
          activityItems.add(marker.getDescriptionAsActivity());
          result.mActivityItems = activityItems;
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
