/*
 * Pages through the current user's collections, sending one collections request per page with the
 * offset and limit kept by the paged base class. Each result goes first to the base class through
 * onDataLoaded or onDataFailed, and then to the DataCallbacks given at construction. Only one
 * request runs at a time, and cancel aborts it and clears the loading state. When the session
 * holds the default user, hasMoreData is false and nothing is sent.
 */
package com.ixlezo.mobile.android.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.request.IxlezoGsonRequest;
import com.ixlezo.mobile.android.model.request.UserCollectionsRequest;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;

import java.util.List;

public class UserCollectionPageAdapter extends PagedAdapter.BasicNextPageAdapter {
    final DataCallbacks mCallbacks;

    IxlezoGsonRequest mRequest;
    private final String mFlagBusinessId;

    public UserCollectionPageAdapter(Context context, String flagBusinessId, DataCallbacks callbacks) {
        super(context);
        mFlagBusinessId = flagBusinessId;
        mCallbacks = callbacks;
    }

    public void cancel() {
        if(mRequest != null) {
            mRequest.cancel();
            mRequest = null;
            setLoading(false);
        }
    }

    @Override
    public void retrieveNextPage() {
        super.retrieveNextPage();

        if(hasMoreData()) {
            int limit = getLimit();
            int offset = getOffset();
            Context c = getContext();
            User user = SessionManager.getInstance(c).getCurrentUser();
            // With no signed-in user, the request is built with a null user id.
            String id = user == null ? null : user.getId();

            // While a request is pending, further calls send nothing. mRequest is cleared in the
            // response and error callbacks and by cancel().
            if(null == mRequest) {
                mRequest = UserCollectionsRequest.getCollectionsForUser(c, id, offset,
                    limit, mFlagBusinessId, new Response.Listener<List<UserCollection>>() {
                        @Override
                        public void onResponse(List<UserCollection> response) {
                            // The base class records the page size before the caller's callback
                            // runs, and only after both is the pending request cleared so the next
                            // page can be sent.
                            onDataLoaded(response.size());
                            mCallbacks.onDataLoaded(response);
                            mRequest = null;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onDataFailed();
                            mCallbacks.onDataFailed(error);
                            mRequest = null;
                        }
                    }
                );

                VolleyManager.getInstance(c).getRequestQueue().add(mRequest);
            }
        }
    }

    @Override
    public boolean hasMoreData() {
        // For the default session user, paging stops whatever the base class state is.
        return SessionManager.getInstance(getContext()).isCurrentUserDefault() ? false : super.hasMoreData();
    }

    public interface DataCallbacks {
        public void onDataLoaded(List<UserCollection> data);
        public void onDataFailed(VolleyError volleyError);
    }
}
