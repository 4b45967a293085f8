/*
 * Creates, owns and tears down the five flux stores behind a place detail page and relays their
 * change events to one OnDataFragmentListener. newInstance puts the place id in the arguments and
 * marks the fragment retained, so the stores built in onCreate outlive activity recreation. Stores
 * are registered in onCreate and unregistered in onDestroy, while the change listeners are
 * attached only between onResume and onPause. onResume then replays every store's state, so the
 * receiver catches up on changes missed while paused.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.PlaceIxlezoCommentsStore;
import com.ixlezo.mobile.android.flux.store.PlaceCollectionsStore;
import com.ixlezo.mobile.android.flux.store.PlacePhotosStore;
import com.ixlezo.mobile.android.flux.store.PlaceStore;

/**
 * Holds all the store references for the place detail page.
 */
public class PlaceDetailStoreFragment extends Fragment {
    public static final String FRAGMENT_TAG = PlaceDetailStoreFragment.class.getName();
    private static final String ARG_ID = "place_id";
    /**
     * Page limits handed to the list stores; both comment stores and the collections store use
     * TIPS_LIMIT.
     */
    private static final int TIPS_LIMIT = 20;
    private static final int PHOTOS_LIMIT = 20;

    /**
     * The supported way to build this fragment: onCreate reads the id from the arguments set here.
     * Retaining the instance keeps the registered stores and their loaded data across
     * configuration changes instead of rebuilding them.
     */
    public static PlaceDetailStoreFragment newInstance(String placeId) {
        PlaceDetailStoreFragment fragment = new PlaceDetailStoreFragment();
        fragment.setRetainInstance(true);

        Bundle args = new Bundle();
        args.putString(ARG_ID, placeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All five stores are null until onCreate and again after onDestroy, so the accessors below
     * return null outside that span.
     */
    PlaceStore mPlaceStore = null;
    PlaceCollectionsStore mCollectionStore = null;
    PlaceIxlezoCommentsStore mIxlezoCommentsStore = null;
    PlaceIxlezoCommentsStore mOfflineCommentsStore = null;
    PlacePhotosStore mIxlezoPhotosStore = null;
    /**
     * Single receiver of every store's changes; while it is null, change events are dropped and
     * onResume skips the replay.
     */
    OnDataFragmentListener mOnDataFragmentListener;

    /**
     * Each listener forwards its own store to the matching callback and reads the receiver at call
     * time, so the receiver can be set or cleared at any point.
     */
    private Store.OnChangeListener mPlaceListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            if (mOnDataFragmentListener != null) {
                mOnDataFragmentListener.onPlaceChange(mPlaceStore);
            }
        }
    };

    private Store.OnChangeListener mIxlezoCommentsListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            if (mOnDataFragmentListener != null) {
                mOnDataFragmentListener.onIxlezoCommentsChanged(mIxlezoCommentsStore);
            }
        }
    };

    private Store.OnChangeListener mOfflineCommentsListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            if (mOnDataFragmentListener != null) {
                mOnDataFragmentListener.onOfflineCommentsChanged(mOfflineCommentsStore);
            }
        }
    };

    private Store.OnChangeListener mIxlezoPhotosListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            if (mOnDataFragmentListener != null) {
                mOnDataFragmentListener.onIxlezoPhotosChanged(mIxlezoPhotosStore);
            }
        }
    };

    private Store.OnChangeListener mCollectionsListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            if (mOnDataFragmentListener != null) {
                mOnDataFragmentListener.onCollectionsChanged(mCollectionStore);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails before any store is created or registered if the id argument is missing.
        String placeId = getArguments().getString(ARG_ID);
        if (placeId == null) {
            throw new IllegalArgumentException("Place ID cannot be null");
        }

        mPlaceStore = new PlaceStore(placeId);
        mCollectionStore = new PlaceCollectionsStore(placeId, PagedListStore.MoreContentMode.Zero, 0, TIPS_LIMIT);
        mIxlezoCommentsStore = new PlaceIxlezoCommentsStore(placeId, PagedListStore.MoreContentMode.Zero, 0, TIPS_LIMIT);
        // The offline comments use a second instance of the same store class, so they keep their
        // own state and listener apart from the Ixlezo comments.
        mOfflineCommentsStore = new PlaceIxlezoCommentsStore(placeId, PagedListStore.MoreContentMode.Zero, 0, TIPS_LIMIT);
        mIxlezoPhotosStore = new PlacePhotosStore(placeId, PagedListStore.MoreContentMode.Zero, 0, PHOTOS_LIMIT);
        // Registration is paired with unregister in onDestroy; a retained fragment does not get
        // onCreate again on activity recreation, so this runs once per fragment.
        mPlaceStore.register();
        mCollectionStore.register();
        mIxlezoCommentsStore.register();
        mOfflineCommentsStore.register();
        mIxlezoPhotosStore.register();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are attached only while resumed and removed in onPause, so the receiver gets
        // no callbacks while the fragment is paused.
        mPlaceStore.addOnChangeListener(mPlaceListener);
        mCollectionStore.addOnChangeListener(mCollectionsListener);
        mIxlezoCommentsStore.addOnChangeListener(mIxlezoCommentsListener);
        mOfflineCommentsStore.addOnChangeListener(mOfflineCommentsListener);
        mIxlezoPhotosStore.addOnChangeListener(mIxlezoPhotosListener);

        // Changes made while paused were never delivered; the replay fires in the order place,
        // Ixlezo comments, photos, offline comments, collections.
        if (mOnDataFragmentListener != null) {
            // Push the current state of every store to the listener.
            mPlaceListener.onChange();
            mIxlezoCommentsListener.onChange();
            mIxlezoPhotosListener.onChange();
            mOfflineCommentsListener.onChange();
            mCollectionsListener.onChange();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mPlaceStore.removeOnChangeListener(mPlaceListener);
        mCollectionStore.removeOnChangeListener(mCollectionsListener);
        mIxlezoCommentsStore.removeOnChangeListener(mIxlezoCommentsListener);
        mOfflineCommentsStore.removeOnChangeListener(mOfflineCommentsListener);
        mIxlezoPhotosStore.removeOnChangeListener(mIxlezoPhotosListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mPlaceStore.unregister();
        mCollectionStore.unregister();
        mIxlezoCommentsStore.unregister();
        mOfflineCommentsStore.unregister();
        mIxlezoPhotosStore.unregister();

        // Null em.
        mPlaceStore = null;
        // From here on every accessor returns null, so callers must not use stores obtained after
        // destruction.
        mCollectionStore = null;
        mIxlezoCommentsStore = null;
        mOfflineCommentsStore = null;
        mIxlezoPhotosStore = null;
    }

    public void setOnDataFragmentListener(OnDataFragmentListener listener) {
        mOnDataFragmentListener = listener;
    }

    public PlaceStore placeStore() {
        return mPlaceStore;
    }

    public PlaceCollectionsStore collectionsStore() {
        return mCollectionStore;
    }

    public PlaceIxlezoCommentsStore ixlezoCommentsStore() {
        return mIxlezoCommentsStore;
    }

    public PlaceIxlezoCommentsStore offlineCommentsStore() {
        return mOfflineCommentsStore;
    }

    public PlacePhotosStore ixlezoPhotosStore() {
        return mIxlezoPhotosStore;
    }

    /**
     * Each callback receives the store that changed; all five fire on every onResume while a
     * receiver is set.
     */
    public interface OnDataFragmentListener {
        void onPlaceChange(PlaceStore placeStore);
        void onIxlezoCommentsChanged(PlaceIxlezoCommentsStore commentsStore);
        void onIxlezoPhotosChanged(PlacePhotosStore photosStore);
        void onOfflineCommentsChanged(PlaceIxlezoCommentsStore commentsStore);
        void onCollectionsChanged(PlaceCollectionsStore collectionsStore);
    }
}
