package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.SingleItemAction;

/**
 * Updates the visible instruction
 */
public class DirectionActions$SetInstruction extends SingleItemAction<Integer> {}
