package com.ixlezo.mobile.android.flux.actioncreators;

import com.ixlezo.mobile.android.flux.action.UserCollectionActions;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.UserCollectionMarker;

/**
 * Tells the stores about markers that the tip writer created or edited with its own requests.
 */
public class CollectionActionCreator {

    private CollectionActionCreator() {}

    /**
     * The marker was added to its collection (the collection itself is not known here).
     */
    public static void tempBroadcastCollectionCreate(UserCollectionMarker marker) {
        UserCollectionActionCreator.tempBroadcastMarkerCreate(marker, null);
    }

    public static void tempBroadcastCollectionUpdated(UserCollectionMarker marker) {
        Dispatcher.getInstance().publish(new UserCollectionActions.MarkerEditComplete().item(marker));
    }
}
