package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.SingleItemAction;

/**
 * Change the mode of the current route request
 */
public class DirectionActions$SetMode extends SingleItemAction<Integer> {}
