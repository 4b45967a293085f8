package com.ixlezo.mobile.android.model.activity;

import com.google.gson.b.a_2;

/**
 * Its getType() supplies ActivityItemLike.TYPE. It declares no members.
 */
final class ActivityItemLikeTypeToken extends a_2<ActivityItemLike> {
}
