/*
 * Fetches a Foursquare user and that user's created lists over Volley and keeps them in a retained
 * fragment, so results and requests outlive activity recreation. Lists are paged: each page of
 * LIST_LIMIT items is appended to mFoursquareLists and the next offset is requested until an empty
 * page arrives, and only then is the listener given the whole list. The user is cached per access
 * token, so a repeat call with the same token answers at once. A single Listener set by the host
 * receives results and errors, and onStop cancels list paging and drops any partial pages.
 */
package com.ixlezo.mobile.android.view.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.foursquare.FoursquareList;
import com.ixlezo.mobile.android.model.foursquare.FoursquareUser;
import com.ixlezo.mobile.android.model.request.FoursquareListsRequest;
import com.ixlezo.mobile.android.model.request.FoursquareUserRequest;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ImportFoursquareDataFragment extends Fragment
{
    public static final String TAG = ImportFoursquareDataFragment.class.toString();
    /**
     * Every list page request carries this tag so onStop can cancel them with one cancelAll; the
     * user request is not tagged.
     */
    private static final String TAG_REQUEST = ImportFoursquareDataFragment.class.toString() + "foursquare_lists";

    /**
     * Page size; offsets go 0, 100, 200 and so on.
     */
    private static final int LIST_LIMIT = 100;

    /**
     * Non-null only while a list paging chain is running; retrieveLists checks it so a second
     * chain is not started.
     */
    private Request mCurrentListRequest;

    ArrayList<FoursquareList> mFoursquareLists;
    FoursquareUser mFoursquareUser;
    Request mCurrentUserRequest;
    Listener mListener;

    /**
     * Token that the cached mFoursquareUser belongs to.
     */
    private String mUserFoursquareToken;

    public ImportFoursquareDataFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the caches and running requests across configuration
        // changes.
        setRetainInstance(true);
        mFoursquareLists = new ArrayList<>();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        VolleyManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG_REQUEST);
        // Resetting the list when a chain was cut short makes the next retrieveLists start again
        // at offset 0 instead of reporting partial pages as complete.
        if (mCurrentListRequest != null)
        {
            mCurrentListRequest = null;
            mFoursquareLists = new ArrayList<>();
        }
    }

    public Listener getListener()
    {
        return mListener;
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    public void retrieveLists(final String userId, final String accessToken)
    {
        // A non-empty cache is returned without network access; an account with zero lists is
        // fetched again on every call.
        if (mFoursquareLists.size() > 0)
        {
            if (mListener != null)
            {
                mListener.onListsRetrieved(mFoursquareLists);
            }
        }
        else
        {
            // While a chain is running the call does nothing, and the listener is told when the
            // last page arrives.
            if (mCurrentListRequest == null)
            {
                retrieveNextLists(userId, accessToken, 0);
            }
        }
    }

    public void retrieveUserForToken(final String fqToken)
    {
        // fqToken must be non-null because equals is called on it.
        if (fqToken.equals(mUserFoursquareToken) && mFoursquareUser != null)
        {
            if (mListener != null)
            {
                mListener.onUserRetrieved(mFoursquareUser);
            }
        }
        else
        {
            mUserFoursquareToken = fqToken;
            // The cache is cleared first so a user fetched for an older token is never returned
            // for the new one.
            mFoursquareUser = null;

            if (mCurrentUserRequest != null)
            {
                // The earlier request is cancelled so its response cannot overwrite the user for
                // the new token.
                mCurrentUserRequest.cancel();
                mCurrentUserRequest = null;
            }

            mCurrentUserRequest = FoursquareUserRequest.getUserRequest(getActivity(), "self", fqToken, new Response.Listener<FoursquareUser>()
            {
                @Override
                public void onResponse(FoursquareUser foursquareUser)
                {
                    mFoursquareUser = foursquareUser;
                    mCurrentUserRequest = null;

                    if (mListener != null)
                    {
                        mListener.onUserRetrieved(foursquareUser);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    // mFoursquareUser stays null, so the next call with the same token sends a new
                    // request.
                    if (mListener != null)
                    {
                        mListener.onUserError(volleyError);
                    }
                }
            });

            VolleyManager.getInstance(getActivity()).getRequestQueue().add(mCurrentUserRequest);
        }
    }

    public ArrayList<FoursquareList> getFoursquareLists()
    {
        return mFoursquareLists;
    }

    public void setFoursquareLists(final ArrayList<FoursquareList> list)
    {
        mFoursquareLists = list;
    }

    public FoursquareUser getFoursquareUser()
    {
        return mFoursquareUser;
    }

    public void setFoursquareUser(final FoursquareUser user)
    {
        mFoursquareUser = user;
    }

    final void retrieveNextLists(final String userId, final String accessToken, final int offset)
    {
        // Example: 230 lists come back as pages of 100, 100 and 30 at offsets 0, 100 and 200, then
        // an empty page at 300 ends the chain after four requests.
        mCurrentListRequest = FoursquareListsRequest.getFoursquareListsRequest(getActivity(), userId, accessToken, offset, LIST_LIMIT, FoursquareListsRequest.Group.CREATED, new Response.Listener<List<FoursquareList>>()
        {
            @Override
            public void onResponse(List<FoursquareList> lists)
            {
                mFoursquareLists.addAll(lists);
                if (CollectionUtils.size(lists) > 0)
                {
                    // Recursion continues from the response callback, one request at a time, with
                    // the offset advanced by LIST_LIMIT.
                    retrieveNextLists(userId, accessToken, offset + LIST_LIMIT);
                }
                else
                {
                    // Cleared only once the empty page ends the chain, so retrieveLists ignores
                    // calls until then.
                    mCurrentListRequest = null;
                    if (mListener != null)
                    {
                        mListener.onListsRetrieved(mFoursquareLists);
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // An error on any page stops paging; pages already fetched are dropped from
                // mFoursquareLists.
                mCurrentListRequest = null;
                mFoursquareLists = new ArrayList<>();
                if (mListener != null)
                {
                    mListener.onListError(volleyError);
                }
            }
        });

        // The tag must be set before the request is queued so cancelAll in onStop can match it.
        mCurrentListRequest.setTag(TAG_REQUEST);
        VolleyManager.getInstance(getActivity()).getRequestQueue().add(mCurrentListRequest);
    }

    /**
     * Callbacks invoked from the Volley response and error listeners.
     */
    public interface Listener
    {
        void onUserRetrieved(final FoursquareUser user);

        void onUserError(final VolleyError error);

        void onListError(final VolleyError error);

        void onListsRetrieved(final ArrayList<FoursquareList> foursquareLists);
    }
}
