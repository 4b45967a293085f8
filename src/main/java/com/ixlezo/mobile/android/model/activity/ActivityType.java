/*
 * Maps the numeric activity codes used in JSON to enum constants. Gson uses each constant's
 * @SerializedName string. Code that holds a plain int uses fromValue, which looks it up through a
 * lookup table built once and cached.
 */
package com.ixlezo.mobile.android.model.activity;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

public enum ActivityType {
    @SerializedName(value = "0") UNKNOWN(0),
    @SerializedName(value = "1") LIKE(1),
    @SerializedName(value = "2") FOLLOW(2),
    @SerializedName(value = "3") COMMENT(3),
    @SerializedName(value = "4") COLLECTION(4),
    @SerializedName(value = "5") SHARE(5),
    @SerializedName(value = "6") CROWD_SOURCE(6),
    @SerializedName(value = "7") USER_INTEREST(7),
    @SerializedName(value = "8") USER_JOINS(8),
    @SerializedName(value = "9") FLAG(9),
    @SerializedName(value = "31") MARKER_COMMENT(31),
    @SerializedName(value = "32") MARKER_DESCRIPTION(32),

    @SerializedName(value = "41") COLLECTION_CREATE(41),
    @SerializedName(value = "42") COLLECTION_UPDATE(42),
    @SerializedName(value = "43") COLLECTION_ADD_PLACE(43),
    @SerializedName(value = "44") COLLECTION_REMOVE_PLACE(44),
    @SerializedName(value = "45") COLLECTION_SUGGEST(45),
    @SerializedName(value = "46") COLLECTION_SUGGEST_APPROVED(46),
    @SerializedName(value = "48") COLLECTION_SAVE(48),

    @SerializedName(value = "50") USER_CREATE_PLACE(50),

    @SerializedName(value = "61") CROWDSOURCE_SUGGEST_FIELD(61),
    @SerializedName(value = "62") CROWDSOURCE_FLAG_PLACE_CLOSED(62),

    @SerializedName(value = "470") COLLECTION_INVITE_COLLABORATORS(470),
    @SerializedName(value = "471") COLLECTION_COLLABORATOR_JOINED(471)

    ;
    /**
     * Stays null until the first fromValue call fills it. It is volatile, so a thread that sees
     * the reference also sees the filled table. Threads that race on the first call may each build
     * a table with the same entries, and the last one written is kept.
     */
    private static volatile SparseArray<ActivityType> sLookup;
    private final int mValue;

    ActivityType(int value) {
        mValue = value;
    }

    public static ActivityType fromValue(int value) {
        // Reads the field once into a local, so the null check and the lookup use the same table.
        SparseArray<ActivityType> lookup = sLookup;
        if (lookup == null) {
            final ActivityType[] activityTypes = ActivityType.values();
            lookup = new SparseArray<ActivityType>(activityTypes.length);
            for (ActivityType activityType : activityTypes) {
                lookup.put(activityType.getValue(), activityType);
            }
            sLookup = lookup;
        }
        // SparseArray.get returns null for a code with no constant, so fromValue(47) gives null
        // while fromValue(43) gives COLLECTION_ADD_PLACE.
        return lookup.get(value);
    }

    public int getValue() {
        return this.mValue;
    }
}
