/*
 * Exposes the PrivateNote that Gson reads from the response's "private_note" key as this result's
 * data.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.tips.PrivateNote;
import com.google.gson.annotations.SerializedName;

public class PrivateNoteRequest$PrivateNoteWrapper extends IxlezoGsonRequest$ResultSuccess<PrivateNote> {

    @SerializedName("private_note")
    private PrivateNote mNote;

    @Override
    public PrivateNote getData() {
        // Null when "private_note" is absent from the response.
        return mNote;
    }

}
