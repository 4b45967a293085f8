/*
 * Broadcasts personalization changes, such as a place being unliked or added to a collection, to
 * receivers in the same process through LocalBroadcastManager. getInstance stores the application
 * context in a static field that every caller shares. The broadcasts use the context from the most
 * recent getInstance call that passed a non-null context. Each post method builds an ActivityItem
 * subtype and hands it to postActivityUpdate, which packs the id, the item and a state code into
 * one intent.
 */
package com.ixlezo.mobile.android.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.activity.ActivityItemAddPlace;
import com.ixlezo.mobile.android.model.activity.ActivityItemLike;

public class PersonalizationManager {
//region MEMBERS
public static final String ARG_KEY_ACTIVITY = "activity";
public static final String ARG_KEY_ACTIVITY_ID = "activity_id";
public static final String ARG_KEY_STATE = "state";
private static final String INTENT_ACTION = "intent.action";
// Broadcast intents for activity updates.
public static final String ACTION_PERSONALIZATION_UPDATE = String.format("ixlezo.%s.%s", INTENT_ACTION, "PERSONALIZATION_UPDATE");
/**
 * State codes sent under ARG_KEY_STATE; receivers compare them against these constants.
 */
public static final int STATE_UNKNOWN = 0;
public static final int STATE_CREATED = 1;
public static final int STATE_DELETED = 2;
private static Context sContext;
//endregion MEMBERS

//region INIT
private PersonalizationManager() {
}
//endregion INIT

//region GETTERS
public static synchronized PersonalizationManager getInstance(Context context) {
    // A null context keeps the previously stored one, so getInstance(null) only returns the
    // singleton.
    if (null != context) {
        // Keep a reference to the Application context.
        sContext = context.getApplicationContext();
    }
    // The JVM creates LazyHolder.INSTANCE on first access, under its thread-safe class
    // initialization.
    return LazyHolder.INSTANCE;
}

public Context getContext() {
    return sContext;
}
//endregion GETTERS

//region METHODS
public void postActivityUpdate(ActivityItem activity, int state) {
    final Intent intent = new Intent(ACTION_PERSONALIZATION_UPDATE);
    // The id travels both as its own extra and inside the item itself.
    intent.putExtra(ARG_KEY_ACTIVITY_ID, activity.mId);
    intent.putExtra(ARG_KEY_ACTIVITY, activity);
    intent.putExtra(ARG_KEY_STATE, state);

    LocalBroadcastManager
        .getInstance(sContext)
        .sendBroadcast(intent);
}

public void postPlaceUnliked(String placeId) {
    //create activity to broadcast
    ActivityItemLike activity = new ActivityItemLike();
    // Only the direct object is set here; no user or collection is attached, unlike
    // postPlaceAddedToCollection.
    activity.setDirectObjectId(placeId);
    activity.setDirectObjectType(IxlezoObject.ObjectType.PLACE);

    postActivityUpdate(activity, STATE_DELETED);
}

public void postPlaceAddedToCollection(String placeId, String collectionId, String userNotes) {
    //create activity to broadcast
    ActivityItemAddPlace activity = new ActivityItemAddPlace();
    activity.setDirectObjectType(IxlezoObject.ObjectType.PLACE);
    activity.setDirectObjectId(placeId);
    activity.setIndirectObjectType(IxlezoObject.ObjectType.COLLECTION);
    activity.setIndirectObjectId(collectionId);
    activity.setNote(userNotes);
    // Use the current auth user.
    User authUser = SessionManager
        .getInstance(sContext)
        .getCurrentUser();
    // May be null, because SessionManager keeps a null current user when nobody is logged in.
    activity.setUser(authUser);

    postActivityUpdate(activity, STATE_CREATED);
}
//endregion METHODS

//region LAZY HOLDER
private static final class LazyHolder {
    private static final PersonalizationManager INSTANCE = new PersonalizationManager();
}
//endregion LAZY HOLDER
}
