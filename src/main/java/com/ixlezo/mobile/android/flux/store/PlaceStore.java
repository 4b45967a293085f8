/*
 * Holds the single Place record for one business id and keeps its like, comment and collection
 * counters current from actions posted elsewhere. Loading runs through start, complete and failed
 * events filtered by respondToAction; the other handlers act only once loaded() is true, editing
 * the loaded Place directly and calling onChange. When the loaded place comes back under another
 * id, that id is kept as an alias so later comment and marker events naming either id are counted.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.CommentActions;
import com.ixlezo.mobile.android.flux.action.PlaceActions;
import com.ixlezo.mobile.android.flux.action.UserCollectionActions;
import com.ixlezo.mobile.android.flux.base.RemoteItemStore;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.UserCollectionMarker;

import org.greenrobot.eventbus.Subscribe;

public class PlaceStore extends RemoteItemStore<Place> {

    private String mBusinessId = null;
    /**
     * Id of the loaded place when it differs from the requested one; stays null otherwise.
     */
    private String mAliasBid = null;
    private boolean mFetchedWhenOnline = false;

    public PlaceStore(String businessId) {
        mBusinessId = businessId;
    }

    private boolean isMyBusiness(String id) {
        return mBusinessId.equals(id) || (mAliasBid != null && mAliasBid.equals(id));
    }

    /**
     * A repeated start while a load is running leaves the base state untouched but still notifies
     * observers.
     */
    @Subscribe
    public void onRetrieveStart(PlaceActions.RequestPlaceStart event) {
        if (respondToAction(event)) {
            if (!loading()) {
                super.onRetrieveStart();
            }
            onChange();
        }
    }

    /**
     * For example, a store built with "a" that receives a place whose getId() is "b" sets
     * mAliasBid to "b", after which isMyBusiness accepts both "a" and "b".
     */
    @Subscribe
    public void onRetrieveComplete(PlaceActions.RequestPlaceComplete event) {
        if (respondToAction(event)) {
            super.onRetrieveComplete(event.item);
            if (!mBusinessId.equals(get().getId())) {
                mAliasBid = get().getId();
            }
            mFetchedWhenOnline = event.fetchedOnline;
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveFailed(PlaceActions.RequestPlaceFailed event) {
        if (respondToAction(event)) {
            super.onRetrieveFailed();
            onChange();
        }
    }

    /**
     * Matches the event's businessId against the requested id only; a like adds one to mLikesCount
     * and an unlike takes one off.
     */
    @Subscribe
    public void onLikeUnlike(PlaceActions.LikeUnlikePlaceComplete event) {
        if (loaded() && mBusinessId.equals(event.businessId)) {
            get().mIsLiked = event.isLiked;
            get().mLikesCount += event.isLiked ? 1 : -1;
            onChange();
        }
    }

    @Subscribe
    public void onCommentCreated(CommentActions.CreateCommentComplete event) {
        if (loaded() && isMyBusiness(event.item.mObjectId)) {
            get().mCommentsCount++;
            onChange();
        }
    }

    @Subscribe
    public void onCommentDeleted(CommentActions.DeleteCommentComplete event) {
        if (loaded() && isMyBusiness(event.item.mObjectId)) {
            get().mCommentsCount--;
            onChange();
        }
    }

    @Subscribe
    public void onMarkerCreated(UserCollectionActions.MarkerAddComplete event) {
        if (loaded() && isMyBusiness(event.item.mBusiness.getId())) {
            get().mMapsCount++;
            onChange();
        }
    }

    @Subscribe
    public void onMarkerDeleted(UserCollectionActions.MarkerDeleteComplete event) {
        if (loaded() && isMyBusiness(event.item.mBusiness.getId())) {
            get().mMapsCount--;
            onChange();
        }
    }

    public boolean fetchedWhenOnline() {
        return mFetchedWhenOnline;
    }

}
