/*
 * Holds the text attached to an activity: a plain description plus an optional story whose
 * placeholders map to story objects. Gson fills the fields from JSON. Parceling writes the fields
 * by hand, in a fixed order that the parcel constructor reads back. Display text prefers the
 * linked story built by StringUtils and falls back to the description.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class ActivityNote extends Observable implements Parcelable {

    public static final Parcelable.Creator<ActivityNote> CREATOR = new ActivityNoteCreator();

    @SerializedName("description")
    public String mDescription;

    @SerializedName("story")
    private String mStory;
    @SerializedName("story_objects")
    private Map<String, StoryObject> mStoryObjects;
    @SerializedName("note_id")
    private String mId;

    private Spanned mLinkedStory = null;


    public ActivityNote() {
        super();
    }

    public ActivityNote(String description) {
        mDescription = description;
    }

    /**
     * The read order must match writeToParcel exactly: id, description, story, entry count, then
     * key and StoryObject pairs.
     */
    protected ActivityNote(final Parcel source) {
        mLinkedStory = null;
        mId = source.readString();
        mDescription = source.readString();
        mStory = source.readString();
        int mapSize = source.readInt();
        // A null map written as count 0 comes back as an empty map, not null.
        mStoryObjects = new HashMap<>();
        for (int i = 0; i < mapSize; ++i) {
            final String key = source.readString();
            final StoryObject value = source.readParcelable(StoryObject.class.getClassLoader());
            mStoryObjects.put(key, value);
        }
    }


    /**
     * Builds a note from a comment, for example comment id "c1" gives note id "c1_note". The story
     * fields stay null, so the display text is the comment's note.
     */
    public static ActivityNote from(ActivityItemComment comment) {
        ActivityNote note = new ActivityNote();
        note.mId = comment.mId + "_note";
        note.mDescription = comment.mNote;
        return note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the linked story when one can be built, otherwise the description, which may be
     * null.
     */
    public CharSequence getDisplayText(final Context context) {
        CharSequence noteText = getLinkedStory(context);
        if (noteText == null) {
            noteText = mDescription;
        }
        return noteText;
    }

    public Spanned getLinkedStory(final Context context) {
        // A story is linked only when the story text and a non-empty object map are both present.
        if (mStory != null && mStoryObjects != null && mStoryObjects.size () != 0) {
            return StringUtils.getLinkedStory(context, mStory, mStoryObjects);
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mDescription);
        dest.writeString(mStory);
        // A null map is written as size 0 so the reader's loop runs zero times.
        if (mStoryObjects != null) {
            dest.writeInt(mStoryObjects.size());
            for (Map.Entry<String, StoryObject> storyObject : mStoryObjects.entrySet()) {
                dest.writeString(storyObject.getKey());
                dest.writeParcelable(storyObject.getValue(), flags);
            }
        } else {
            dest.writeInt(0);
        }
    }

}
