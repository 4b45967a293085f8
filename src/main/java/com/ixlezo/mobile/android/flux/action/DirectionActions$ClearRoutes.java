package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;

/**
 * Clears the current list of routes to display
 */
public class DirectionActions$ClearRoutes extends Action {}
