package com.ixlezo.mobile.android.util;

import android.content.Context;

import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;

/**
 * <p>Static helpers to help make reportAnalytic{event}{action} calls a little easier.</p>
 */
public class AnalyticsUtils {

  /**
   * <p>Reports a Usermaps Share Event to Analytics</p>
   */
  public static void reportAnalyticsUsermapShare(Context context, int duration, String action, String label) {
    // Note the order: label goes before duration, and action comes last.
    AnalyticsManager.trackEvent(context, "usermap", "usermap-share", label, duration, action);
  }

  /**
   * <p>Reports a Write Tip Post Event to Analytics</p>
   */
  public static void reportAnalyticsPost(Context context, int durationSeconds, String kResultBusinessId) {
    User user = SessionManager.getInstance(context).getCurrentUser();
    // With no signed-in user the label is an empty string.
    AnalyticsManager.trackEvent(context, "writetip", "writetip-post",
            user != null ? user.mUsername : "",
            durationSeconds, kResultBusinessId);
  }

  /**
   * <p>Reports a Usermaps Follow to Analytics</p>
   * @param collection The {@link UserCollection} which was followed.
   */
  public static void reportAnalyticsFollow(Context context, int count, UserCollection collection) {
    // A null collection reports an empty id and name. The count is sent as the event value.
    String id = "", name = "";
    if (collection != null) {
      id = collection.getId();
      name = collection.getName();
    }
    AnalyticsManager.trackEvent(context, "usermap", "usermap-follow", id, count, name);
  }

  public static void reportAnalyticsAddPlaceFormSubmit(Context context, UserCollection collection) {
    String id = "", name = "";
    if (collection != null) {
      id = collection.getId();
      name = collection.getName();
    }
    // No numeric value is sent for this event.
    AnalyticsManager.trackEvent(context, "usermap", "usermap-addplace-form-submit", id, name);
  }

}
