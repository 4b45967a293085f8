/*
 * Declares user-collection action types as static nested classes: single-item types for deleting,
 * adding and editing collections or markers, and Start, Complete and Failed sets for paged
 * collection lists.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;
import com.ixlezo.mobile.android.flux.base.PagedListAction;
import com.ixlezo.mobile.android.flux.base.SingleItemAction;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;

public class UserCollectionActions {
    public static class CollectionDeleteComplete extends SingleItemAction<UserCollection> {}

    /**
     * Unlike MarkerAddComplete, the delete types carry only their item, with no collection field.
     */
    public static class MarkerDeleteComplete extends SingleItemAction<UserCollectionMarker> {}
    public static class MarkerAddComplete extends SingleItemAction<UserCollectionMarker> {
        /**
         * The collection the marker was added to, null until collection(...) is called; the setter
         * returns this for chaining.
         */
        public UserCollection collection = null;

        public MarkerAddComplete collection(UserCollection collection) {
            this.collection = collection;
            return this;
        }
    }

    /**
     * A marker whose tip or photo was edited.
     */
    public static class MarkerEditComplete extends SingleItemAction<UserCollectionMarker> {}

    public static class SavedUserCollectionsFailed extends Action {}
    /**
     * Each of the three Complete types extends PagedListAction with UserCollection, so they differ
     * only by type.
     */
    public static class SavedUserCollectionsComplete extends PagedListAction<UserCollection> {}
    public static class SavedUserCollectionsStart extends Action {}

    public static class UserCollectionsForPlaceFailed extends Action {}
    public static class UserCollectionsForPlaceComplete extends PagedListAction<UserCollection> {}
    public static class UserCollectionsForPlaceStart extends Action {}

    public static class UserCollectionsForUserFailed extends Action {}
    public static class UserCollectionsForUserComplete extends PagedListAction<UserCollection> {}
    public static class UserCollectionsForUserStart extends Action {}

}
