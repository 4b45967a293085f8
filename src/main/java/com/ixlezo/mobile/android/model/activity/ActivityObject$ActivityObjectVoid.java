package com.ixlezo.mobile.android.model.activity;

/**
 * Type argument for an empty object slot. It declares no fields.
 */
public class ActivityObject$ActivityObjectVoid extends ActivityObject {
}
