/*
 * Holds a private note record that Gson maps from JSON by the serialized names, with the note body
 * nested in Note; getDescription reads the nested text and returns null when no note object was
 * present.
 */
package com.ixlezo.mobile.android.model.tips;

import com.google.gson.annotations.SerializedName;

public class PrivateNote {
    @SerializedName(value="bid")
    public String mBid;
    @SerializedName(value="note")
    public Note mNote;
    @SerializedName(value="user_id")
    public String mUserId;

    public class Note {
        @SerializedName(value="description")
        public String mDescription;
        @SerializedName(value="is_active")
        public boolean mIsActive;
        @SerializedName(value="note_id")
        public String mNoteId;
    }

    public String getDescription() {
        return mNote == null ? null : mNote.mDescription;
    }
}
