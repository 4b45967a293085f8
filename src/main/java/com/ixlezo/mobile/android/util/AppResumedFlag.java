/*
 * Keeps one process-wide boolean, initially true, that static methods read and set on a single
 * private instance.
 */
package com.ixlezo.mobile.android.util;

public class AppResumedFlag {

  private static final AppResumedFlag sInstance = new AppResumedFlag();
  private boolean isAppResumed = true;

  private AppResumedFlag() {
  }

  public static boolean isAppResumed() {
    return sInstance.isAppResumed;
  }

  public static void setIsAppResumed(boolean isAppResumed) {
    sInstance.isAppResumed = isAppResumed;
  }
}
