/*
 * Plain action holding from and to DirectionsLocation fields, both null until assigned directly.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;

/**
 * Set both locations
 */
public class DirectionActions$SetLocations extends Action {

    public DirectionsLocation from = null;
    public DirectionsLocation to = null;

}
