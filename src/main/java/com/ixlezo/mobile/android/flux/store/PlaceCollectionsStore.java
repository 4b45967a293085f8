/*
 * Keeps the paged list of user collections that hold one place, filled by the
 * collections-for-place retrieval events and patched when collections are deleted or markers for
 * this place are added or removed. Retrieval handlers first pass the event through
 * respondToAction, while the delete and marker handlers match by id instead. Each handler calls
 * onChange only after the list or its load state has actually changed.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.UserCollectionActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.flux.base.Predicate;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;

import org.greenrobot.eventbus.Subscribe;

public class PlaceCollectionsStore extends PagedListStore<UserCollection> {

    /**
     * Place whose collections are listed; marker events for any other business are ignored.
     */
    private final String mPlaceId;

    public PlaceCollectionsStore(String placeId, MoreContentMode mode, int firstPage, int pageLimit) {
        super(mode, firstPage, pageLimit);
        mPlaceId = placeId;
    }

    @Subscribe
    public void onRetrieveStart(UserCollectionActions.UserCollectionsForPlaceStart event) {
        if (respondToAction(event)) {
            super.onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveComplete(UserCollectionActions.UserCollectionsForPlaceComplete event) {
        if (respondToAction(event)) {
            super.onRetrieveComplete(event.items);
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveFailed(UserCollectionActions.UserCollectionsForPlaceFailed event) {
        if (respondToAction(event)) {
            super.onRetrieveFailed();
            onChange();
        }
    }

    /**
     * Removes the first collection with the given id and reports whether one was removed, so
     * callers signal a change only when the list shrank.
     */
    private boolean removeCollectionId(final String id) {
        int position = indexOf(new Predicate<UserCollection>() {
            @Override
            public boolean apply(UserCollection collection) {
                return collection.getId().equals (id);
            }
        });

        if (position != INDEX_NOT_FOUND) {
            remove(position, true);
            return true;
        } else {
            return false;
        }
    }

    @Subscribe
    public void onCollectionDeleted(UserCollectionActions.CollectionDeleteComplete event) {
        if (removeCollectionId(event.item.getId())) {
            onChange();
        }
    }

    @Subscribe
    public void onMarkerCreated(UserCollectionActions.MarkerAddComplete event) {
        // Adding this place to a collection puts that collection at the head of the list. An
        // action without its collection adds nothing.
        if (event.collection != null && mPlaceId.equals(event.item.mBusiness.getId())) {
            insert(0, event.collection, true);
            onChange();
        }
    }

    /**
     * A marker removed from this place drops the collection named by its mMapId; a collection not
     * in the loaded list leaves everything unchanged.
     */
    @Subscribe
    public void onMarkerDeleted(UserCollectionActions.MarkerDeleteComplete event) {
        if (mPlaceId.equals(event.item.mBusiness.getId())) {
            if (removeCollectionId(event.item.mMapId)) {
                onChange();
            }
        }
    }
}
