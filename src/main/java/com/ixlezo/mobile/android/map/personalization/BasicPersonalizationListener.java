/*
 * Default decisions for personalization marks and tooltips, driven only by each business's
 * PersonalizationData. There are four checks (deal, event, like and stream item), and each returns
 * false when the data is null. The tooltip test combines the deal, event and stream item checks,
 * while the signal builder passes all four flags to PersonalizationSignalFactory.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.content.Context;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.Marker;

public class BasicPersonalizationListener implements PersonalizationLayer.Listener {
  private final Context mContext;

  public BasicPersonalizationListener(Context context) {
    mContext = context;
  }

  private boolean shouldShowDealSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    return personalizationData != null && personalizationData.hasDealStream();
  }

  private boolean shouldShowEventSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    return personalizationData != null && personalizationData.hasEventStream();
  }

  private boolean shouldShowLikeSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    return personalizationData != null && personalizationData.isLiked();
  }

  private boolean shouldShowPersonalSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    return personalizationData == null ? false : personalizationData.hasStreamItem();
  }

  @Override
  public boolean evaluateBusinessForTooltip(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    boolean shouldShowTooltip = shouldShowDealSignal(personalizationLayer, businessData, personalizationData);
    // The non-short-circuit |= runs every check, and the result is true if any one of them is.
    shouldShowTooltip |= shouldShowEventSignal(personalizationLayer, businessData, personalizationData);
    // Being liked alone does not qualify a business for a tooltip; it only affects the signal
    // marker.
    shouldShowTooltip |= shouldShowPersonalSignal(personalizationLayer, businessData, personalizationData);

    return shouldShowTooltip;
  }

  @Override
  public Marker getPersonalizationSignal(PersonalizationLayer personalizationLayer, BusinessData businessData, PersonalizationData personalizationData) {
    boolean shouldShowLike = shouldShowLikeSignal(personalizationLayer, businessData, personalizationData);
    boolean shouldShowPersonal = shouldShowPersonalSignal(personalizationLayer, businessData, personalizationData);
    boolean shouldShowDeal = shouldShowDealSignal(personalizationLayer, businessData, personalizationData);
    boolean shouldShowEvent = shouldShowEventSignal(personalizationLayer, businessData, personalizationData);
    // Returns the factory result unconditionally, even when all four flags are false, as they are
    // for null data.
    return PersonalizationSignalFactory.createSignal(mContext,
        shouldShowLike, shouldShowPersonal,
        shouldShowDeal, shouldShowEvent);
  }
}
