package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.SingleItemAction;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;

/**
 * Set the to location
 */
public class DirectionActions$SetToLocation extends SingleItemAction<DirectionsLocation> {}
