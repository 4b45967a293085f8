package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.tips.PrivateNote;
import com.google.gson.b.a_2;

/**
 * Declared as a subclass so the PrivateNote argument stays readable at runtime.
 */
final class PrivateNoteTypeToken extends a_2<PrivateNote> { }
