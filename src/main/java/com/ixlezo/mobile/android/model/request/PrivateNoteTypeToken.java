/*
 * Supplies PrivateNote as a Gson TypeToken whose getType() can be passed to deserialization.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.tips.PrivateNote;
import com.google.gson.reflect.TypeToken;

final class PrivateNoteTypeToken extends TypeToken<PrivateNote> { }
