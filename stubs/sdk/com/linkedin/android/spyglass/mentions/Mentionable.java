// Stand-in for Spyglass's Mentionable (only an androidx build is served): something that can be
// mentioned in a MentionsEditText.
package com.linkedin.android.spyglass.mentions;

import android.os.Parcelable;

public interface Mentionable extends Parcelable {

    /** FULL: the text shown for the mention; NONE: nothing. */
    enum MentionDisplayMode {
        FULL, NONE
    }

    /** FULL_DELETE: a mention with any of its text deleted goes whole. */
    enum MentionDeleteStyle {
        FULL_DELETE
    }

    String getTextForDisplayMode(MentionDisplayMode mode);

    MentionDeleteStyle getDeleteStyle();

    int getSuggestibleId();

    String getSuggestiblePrimaryText();
}
