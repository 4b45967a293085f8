package com.ixlezo.mobile.android.flux.actioncreators;

import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.flux.action.UserCollectionActions;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.data.DbUtils;

/**
 * Tells the stores about markers that the tip writer created or edited with its own requests.
 */
public class CollectionActionCreator {

    private CollectionActionCreator() {}

    /**
     * The marker was added to its collection, which the tip writer keeps in DbUtils under its id.
     */
    public static void tempBroadcastCollectionCreate(UserCollectionMarker marker) {
        UserCollectionActionCreator.tempBroadcastMarkerCreate(marker, DbUtils.get(SessionManager.getInstance(null).getContext(), marker.mMapId, UserCollection.class));
    }

    public static void tempBroadcastCollectionUpdated(UserCollectionMarker marker) {
        Dispatcher.getInstance().publish(new UserCollectionActions.MarkerEditComplete().item(marker));
    }
}
