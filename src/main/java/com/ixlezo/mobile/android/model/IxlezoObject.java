package com.ixlezo.mobile.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * An object of the app (place, map, user...) with an id, a name and an object type.
 */
public interface IxlezoObject {

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    ObjectType getType();

    /**
     * The object types the server uses; the JSON value of a type is its code, e.g. "type": 1 for a
     * place. The same codes pick the search result and activity object subclasses.
     */
    enum ObjectType {
        @SerializedName(value = "0") UNKNOWN(0),
        @SerializedName(value = "1") PLACE(1),
        @SerializedName(value = "2") COLLECTION(2),
        @SerializedName(value = "3") USER(3),
        @SerializedName(value = "4") MARKER(4),
        @SerializedName(value = "5") TIP(5),
        @SerializedName(value = "6") IMAGE(6),
        @SerializedName(value = "7") NOTE(7),
        @SerializedName(value = "8") ACTIVITY(8),
        @SerializedName(value = "9") IMAGE_SET(9),
        @SerializedName(value = "10") NOTE_SET(10),
        @SerializedName(value = "11") EDITOR_SET(11),
        @SerializedName(value = "13") GEOCODED_ADDRESS(13),
        @SerializedName(value = "60") REGION(60),
        @SerializedName(value = "61") COUNTRY(61),
        @SerializedName(value = "62") STATE(62),
        @SerializedName(value = "63") CITY(63),
        @SerializedName(value = "64") NEIGHBORHOOD(64),
        @SerializedName(value = "71") CATEGORY(71),
        @SerializedName(value = "72") TAG(72),
        @SerializedName(value = "73") CHAIN(73),
        @SerializedName(value = "99") CUSTOM(99);

        private final int mValue;

        ObjectType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
