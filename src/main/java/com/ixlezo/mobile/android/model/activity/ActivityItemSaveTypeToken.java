/*
 * Gson TypeToken subclass whose getType() supplies ActivityItemSave.TYPE.
 */
package com.ixlezo.mobile.android.model.activity;

import com.google.gson.reflect.TypeToken;

final class ActivityItemSaveTypeToken extends TypeToken<ActivityItemSave> {
}
