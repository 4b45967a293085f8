/*
 * Decides which personalization marks and tooltips a map shows for businesses while a user
 * collection is displayed. setUserCollection indexes the collection's markers by business id, and
 * the personal-signal check reads that index. Both the tooltip test and the signal builder depend
 * on it, so the collection must be set before the layer calls back. Deal and event signals are
 * always off, the like signal comes from the personalization data, and the personal signal means
 * the collection marker has a non-empty description.
 */
package com.ixlezo.mobile.android.map.collection;

import android.content.Context;
import android.text.TextUtils;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.Marker;
import com.ixlezo.mobile.android.map.personalization.PersonalizationData;
import com.ixlezo.mobile.android.map.personalization.PersonalizationLayer;
import com.ixlezo.mobile.android.map.personalization.PersonalizationSignalFactory;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;

import java.util.HashMap;
import java.util.List;

public class CollectionDetailsPersonalizationListener implements PersonalizationLayer.Listener {
  private final Context mContext;
  private UserCollection mUserCollection;
  /**
   * Rebuilt on every setUserCollection call and empty while no collection is set.
   */
  private HashMap<String, UserCollectionMarker> mBizIdMarkerMap = new HashMap<>();

  public CollectionDetailsPersonalizationListener(Context context) {
    mContext = context;
  }

  private boolean shouldShowDealSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    // No deal signal for collections.
    return false;
  }

  private boolean shouldShowEventSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    // No event signal for collections.
    return false;
  }

  private boolean shouldShowLikeSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    return personalizationData != null && personalizationData.isLiked();
  }

  private boolean shouldShowPersonalSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    boolean shouldShow = false;
    if (mUserCollection != null) {
      // Looks up the map business's own id, so a business that is not in the collection gets null
      // and no personal signal.
      UserCollectionMarker marker = mBizIdMarkerMap.get(businessData.getBusinessId());
      shouldShow = !TextUtils.isEmpty(marker == null ? null : marker.getDescription());
    }
    return shouldShow;
  }

  @Override
  public boolean evaluateBusinessForTooltip(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    // A tooltip shows when the data has a deal or the collection note is non-empty. For example,
    // with no deals and an empty description the result is false, and with the description "Great
    // tacos" it is true.
    boolean shouldShowTooltip = personalizationData != null && personalizationData.hasDealStream();
    shouldShowTooltip = shouldShowTooltip || shouldShowPersonalSignal(personalizationLayer, businessData, personalizationData);
    return shouldShowTooltip;
  }

  @Override
  public Marker getPersonalizationSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    // Stays null when no collection is set, so no signal marker is created at all.
    Marker result = null;
    if (mUserCollection != null) {
      boolean shouldShowLike = shouldShowLikeSignal(personalizationLayer, businessData, personalizationData);
      boolean shouldShowPersonal = shouldShowPersonalSignal(personalizationLayer, businessData, personalizationData);
      boolean shouldShowDeal = shouldShowDealSignal(personalizationLayer, businessData, personalizationData);
      boolean shouldShowEvent = shouldShowEventSignal(personalizationLayer, businessData, personalizationData);
      result = PersonalizationSignalFactory.createSignal(mContext,
          shouldShowLike, shouldShowPersonal,
          shouldShowDeal, shouldShowEvent);
    }
    return result;
  }

  public void setUserCollection(UserCollection userCollection) {
    mUserCollection = userCollection;
    // Cleared first so that markers from a previous collection never linger.
    mBizIdMarkerMap.clear();
    if (mUserCollection != null) {
      List<UserCollectionMarker> collectionMarkers = mUserCollection.getMarkers();
      for (UserCollectionMarker marker : collectionMarkers) {
        // If two markers share a business id, the later one in the list wins.
        mBizIdMarkerMap.put(marker.getBusinessId(), marker);
      }
    }
  }
}
