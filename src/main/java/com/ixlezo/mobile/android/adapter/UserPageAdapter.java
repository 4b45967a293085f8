/*
 * Base class for user lists that load page by page into a UserAdapter. A subclass builds the
 * request for the next page; this class queues it. On success it advances the offset by the page
 * size and appends the users to the adapter, and a failed request stops further paging.
 */
package com.ixlezo.mobile.android.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UsersRequest;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.RemoteLogging;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;

import java.util.List;

/**
 * A {@link com.ixlezo.mobile.android.util.adapter.PagedAdapter.BasicNextPageAdapter} for users. Allows subclasses
 * to retrieve data sets of users without needing to write the boilerplate code for updating the
 * offset, etc.
 */
public abstract class UserPageAdapter extends PagedAdapter.BasicNextPageAdapter {
    private final Context mContext;
    final UserAdapter mAdapter;

    public UserPageAdapter(Context context, UserAdapter adapter) {
        super(context);
        mContext = context;
        mAdapter = adapter;
    }

    public abstract UsersRequest getUsersRequest(
            Response.Listener<List<User>> listener, Response.ErrorListener errorListener);

    @Override
    public void retrieveNextPage() {
        UsersRequest request = getUsersRequest(mListener, mErrorListener);

        // A subclass may return null, in which case nothing is sent for this call.
        if(null != request) {
            VolleyManager.getInstance(mContext).getRequestQueue().add(request);
        }
    }

    private final Response.Listener<List<User>> mListener = new Response.Listener<List<User>>() {
        @Override
        public void onResponse(List<User> response) {
            if(response != null) {
                // For example, a page of 20 users moves the offset forward by 20 before those rows
                // are appended.
                incrementOffset(response.size());
                mAdapter.addData(response);
            } else {
                // A null response is only logged and leaves both the offset and the list
                // unchanged.
                RemoteLogging.log("get users that follow collection returned null");
                LogEx.e("get users that follow collection returned null");
            }
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            setHasMoreData(false);
        }
    };
}
