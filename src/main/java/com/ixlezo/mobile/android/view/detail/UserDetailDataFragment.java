/*
 * Holds the data for one user's detail screen and keeps it across configuration changes, since
 * each instance is set to be retained. requestUser reuses the cached user when its id matches, or
 * else loads it, from the session for the default id or through a Volley request; either path then
 * calls loadUserPhotos, which builds a list of a postcard header followed by the user's photo
 * comments. Results and failures go to an optional OnDataFragmentListener. Two paged collection
 * stores are created in onCreate, unregistered in onDestroy, and rebuilt by reset when the screen
 * moves to another user.
 */
package com.ixlezo.mobile.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.actioncreators.UserCollectionActionCreator;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.flux.store.SavedUserCollectionsStore;
import com.ixlezo.mobile.android.flux.store.UserCollectionsForUserStore;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.CommentsRequest;
import com.ixlezo.mobile.android.model.request.UserRequest;

import java.util.ArrayList;
import java.util.List;

public class UserDetailDataFragment extends Fragment {

    /**
     * Every Volley request from this fragment carries this tag.
     */
    public static final String FRAGMENT_TAG = UserDetailDataFragment.class.getName();
    /**
     * Page size used by both collection stores.
     */
    private static final int DEFAULT_LIMIT = 20;

    private String mUserId;

    /**
     * Cache checked by requestUser; it is valid only while its id equals mUserId.
     */
    User mUser;
    /**
     * Mixed types: element 0 is either an Integer drawable id or a String postcard URL, and any
     * later elements are Comment objects from the photo request.
     */
    final List<Object> mPhotos = new ArrayList<>();

    /**
     * May be null; every callback checks before calling it.
     */
    OnDataFragmentListener mOnDataFragmentListener;

    private UserCollectionsForUserStore mUserCollectionsStore;
    private SavedUserCollectionsStore mSavedCollectionsStore;

    /**
     * Retaining the instance keeps mUser, mPhotos and the stores alive when the activity is
     * recreated.
     */
    public static UserDetailDataFragment newInstance(String userId) {
        UserDetailDataFragment frag = new UserDetailDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userid", userId);
        frag.setArguments(bundle);
        frag.setRetainInstance(true);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The saved id is preferred over the arguments, so an id changed by reset outlives recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
            mUserId = savedInstanceState.getString("userid");
        else
            mUserId = getArguments().getString("userid");

        createStores();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userid", mUserId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyStores();
    }

    /**
     * If the fragment is not added, nothing happens and no callback fires. After reset, mUser is
     * null, so the call always reloads.
     */
    public void requestUser() {

        if (!isAdded())
            return;

        if (mUser != null && TextUtils.equals(mUser.getId(), mUserId)) {
            if (mOnDataFragmentListener != null) {
                mOnDataFragmentListener.onUserLoaded(mUser);
            }
            loadUserPhotos(mUser);
        } else {
            loadUser(mUserId);
        }
    }

    /**
     * Clearing first keeps repeated calls from stacking headers or photos; when the activity is
     * gone the list stays empty and no callback fires.
     */
    final void loadUserPhotos(final User user) {
        mPhotos.clear();

        if (isDetached() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
            return;

        // Add the header image first
        String url = user != null ? user.mPostcardUrl : "";
        // A null user or an empty URL gives the default postcard drawable, so the list is never
        // left without its header once past the activity check.
        if (TextUtils.isEmpty(url))
            mPhotos.add(R.drawable.default_user_postcard);
        else
            mPhotos.add(url);

        if (user != null) {
            Request r = CommentsRequest.getPhotosForUser(getActivity(), user.getId(), 0, 5,
                    new Response.Listener<List<Comment>>() {
                        @Override
                        public void onResponse(List<Comment> response) {
                            // Photos are appended after the header, and the listener gets this
                            // same list object that getPhotos returns.
                            mPhotos.addAll(response);
                            if (mOnDataFragmentListener != null)
                                mOnDataFragmentListener.onPhotosLoaded(mPhotos);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the list keeps only its header.
                            if (mOnDataFragmentListener != null)
                                mOnDataFragmentListener.onPhotosFailed(error);
                        }
                    });

            r.setTag(FRAGMENT_TAG);
            VolleyManager.getInstance(getActivity()).getRequestQueue().add(r);
        }
    }

    private void loadUser(final String userId) {
        // The default user comes from the session with no network call, but only while a listener
        // is set; with none, nothing is loaded and mUser is unchanged.
        if (SessionManager.isDefaultUserId(userId)) {
            if (mOnDataFragmentListener != null) {
                mUser = SessionManager.getInstance(getActivity()).getDefaultUser();
                mOnDataFragmentListener.onUserLoaded(mUser);
                loadUserPhotos(mUser);
            }
        } else {
            Request r = UserRequest.newGetRequest(getActivity(), userId,
                    new Response.Listener<User>() {
                        @Override
                        public void onResponse(User response) {
                            // A response for an id that reset has since replaced is dropped, so a
                            // slow request cannot overwrite the current user.
                            if (!TextUtils.equals(userId, mUserId))
                                return;
                            mUser = response;
                            if (mOnDataFragmentListener != null)
                                mOnDataFragmentListener.onUserLoaded(mUser);
                            loadUserPhotos(mUser);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Clearing the cache makes the next requestUser try again.
                            mUser = null;
                            if (mOnDataFragmentListener != null)
                                mOnDataFragmentListener.onUserFailed(error);
                        }
                    });

            r.setTag(FRAGMENT_TAG);
            VolleyManager.getInstance(getActivity()).getRequestQueue().add(r);
        }
    }

    public void setOnDataFragmentListener(OnDataFragmentListener l) {
        mOnDataFragmentListener = l;
    }

    public User getUser() {
        return mUser;
    }

    public List<Object> getPhotos() {
        return mPhotos;
    }

    public UserCollectionsForUserStore collectionsStore() {
        return mUserCollectionsStore;
    }

    public SavedUserCollectionsStore savedCollectionsStore() {
        return mSavedCollectionsStore;
    }

    /**
     * A page is requested only when none is in flight and the store reports more, which stops
     * duplicate or past-the-end requests; limit and offset come from the store.
     */
    public void getMoreUserCollections() {
        if (!mUserCollectionsStore.loading() && mUserCollectionsStore.hasMore())
            UserCollectionActionCreator.requestUserCollections(getActivity(), mUserId,
                    mUserCollectionsStore.limit(), mUserCollectionsStore.offset());
    }

    /**
     * Same guard and paging as for the user's own collections, applied to saved collections.
     */
    public void getMoreFollowedCollections() {
        if (!mSavedCollectionsStore.loading() && mSavedCollectionsStore.hasMore())
            UserCollectionActionCreator.requestSavedUserCollections(getActivity(), mUserId,
                    mSavedCollectionsStore.limit(), mSavedCollectionsStore.offset());
    }

    public void resetCollections() {
        destroyStores();
        createStores();
    }

    /**
     * Only the id, the cached user and the stores are reset; the photo list is rebuilt on the next
     * loadUserPhotos.
     */
    public void reset(String userId) {
        mUserId = userId;
        mUser = null;
        resetCollections();
    }

    /**
     * The null check lets this run twice safely; it relies on both stores being created and
     * destroyed together.
     */
    private void destroyStores() {
        if (mUserCollectionsStore == null) {
            return;
        }
        mUserCollectionsStore.unregister();
        mSavedCollectionsStore.unregister();

        mUserCollectionsStore = null;
        mSavedCollectionsStore = null;
    }

    private void createStores() {
        // Both stores start at offset 0 with pages of DEFAULT_LIMIT, 20, for the current mUserId,
        // so reset must change the id before they are rebuilt.
        mUserCollectionsStore = new UserCollectionsForUserStore(mUserId, PagedListStore.MoreContentMode.LessThanLimit, 0, DEFAULT_LIMIT);
        mSavedCollectionsStore = new SavedUserCollectionsStore(mUserId, PagedListStore.MoreContentMode.LessThanLimit, 0, DEFAULT_LIMIT);

        mUserCollectionsStore.register();
        mSavedCollectionsStore.register();
    }

    /**
     * The user and photo callbacks arrive separately; onPhotosLoaded follows a user load only if
     * that load reaches loadUserPhotos.
     */
    public interface OnDataFragmentListener {
        void onUserLoaded(User user);
        void onUserFailed(VolleyError error);
        void onPhotosLoaded(List<Object> photos);
        void onPhotosFailed(VolleyError error);
    }
}
