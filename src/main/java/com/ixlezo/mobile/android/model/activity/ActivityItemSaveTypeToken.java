package com.ixlezo.mobile.android.model.activity;

import com.google.gson.b.a_2;

/**
 * Its getType() supplies ActivityItemSave.TYPE. It declares no members.
 */
final class ActivityItemSaveTypeToken extends a_2<ActivityItemSave> {
}
