/*
 * Gson model for the objects an activity refers to. Every variant shares a type, id and name read
 * from the "type", "id" and "name" JSON keys. Subclasses add fields for a nested activity, a
 * collection with its owner, a place, or a user. The empty void variant serves as the type
 * argument for activities that take no such object, such as the like, save and create-place items.
 */
package com.ixlezo.mobile.android.model.activity;

import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.google.gson.annotations.SerializedName;

import java.util.Observable;

public class ActivityObject extends Observable {

    /**
     * Public so other code can read the same "type" JSON key; id and name keys stay private.
     */
    public static final String TYPE = "type";
    private static final String ID = "id";
    private static final String NAME = "name";


    @SerializedName(TYPE)
    public IxlezoObject.ObjectType mType;
    @SerializedName(ID)
    public String mId;
    @SerializedName(NAME)
    public String mName;

    /**
     * Wraps a nested activity item, which the like item reads for the liked activity's author and
     * place.
     */
    public static class ActivityObjectActivity extends ActivityObject {

        public static final String ACTIVITY = "activity";


        @SerializedName(ACTIVITY)
        public ActivityItem mActivityItem;

    }

    public static class ActivityObjectCollection extends ActivityObject {

        public static final String OWNER = "owner";
        /**
         * The collection is read from the JSON key "map", not "collection".
         */
        public static final String COLLECTION = "map";


        @SerializedName(OWNER)
        public User mOwner;
        @SerializedName(COLLECTION)
        public UserCollection mCollection;

    }

    public static class ActivityObjectPlace extends ActivityObject {

        /**
         * The place is read from the JSON key "business".
         */
        public static final String PLACE = "business";


        @SerializedName(PLACE)
        public Place mPlace;

    }

    public static class ActivityObjectUser extends ActivityObject {

        public static final String USERNAME = "username";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String AVATAR_URL = "avatar_url";


        @SerializedName(USERNAME)
        public String mUsername;
        @SerializedName(FIRST_NAME)
        public String mFirstName;
        @SerializedName(LAST_NAME)
        public String mLastName;
        @SerializedName(AVATAR_URL)
        public String mAvatarUrl;

    }

    /**
     * Carries no extra fields beyond the shared type, id and name.
     */
    public static class ActivityObjectVoid extends ActivityObject {
    }

}
