/*
 * Plain action with no fields or behavior of its own.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;

public class OfflineActions$RequestNearbyPackagesFailed extends Action {}
