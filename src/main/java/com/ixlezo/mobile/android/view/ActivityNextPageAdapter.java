/*
 * Pages one tab's stream from the server and handles its pull-to-refresh. retrieveNextPage queues
 * a Volley StreamRequest at the current offset and limit. The success listener advances the
 * offset, stores or appends the page in the activity's data fragment, then refreshes the
 * ActivityAdapter and its empty state. A refresh resets the offset to zero and flags the next
 * response to replace the stored data instead of appending to it.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.request.StreamRequest;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;

class ActivityNextPageAdapter extends PagedAdapter.BasicNextPageAdapter implements SwipeRefreshLayout.OnRefreshListener {
    final StreamActivity mActivity;
    final int mTab;
    final ActivityAdapter mAdapter;
    final SwipeRefreshLayout mRefresher;
    boolean mResetOnLoad;

    private final Response.Listener<Stream> mStreamListener = new Response.Listener<Stream>() {
        @Override
        public void onResponse(Stream stream) {
            setLoading(false);
            // The offset moves by the limit, not by the number of items received: with the limit
            // of 100, pages are requested at offsets 0, 100, 200 and so on.
            incrementOffset(getLimit());
            // On success, paging stops once a page comes back empty.
            setHasMoreData(stream.mStreamItems.size() != 0);
            if (mResetOnLoad) {
                mActivity.mDataFragment.setData(mTab, stream);
            } else {
                mActivity.mDataFragment.addData(mTab, stream);
            }
            mAdapter.notifyDataSetChanged();
            mAdapter.onDataChanged();

            // Pull-to-refresh stays disabled from construction until a request has completed.
            mRefresher.setEnabled(true);
            mRefresher.setRefreshing(false);
            mResetOnLoad = false;
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            setLoading(false);
            // A failed request stops further paging and re-enables pull-to-refresh so the user can
            // retry.
            setHasMoreData(false);
            mRefresher.setEnabled(true);
            mRefresher.setRefreshing(false);
        }
    };

    public ActivityNextPageAdapter(StreamActivity activity, Context context, int tab, ActivityAdapter adapter, SwipeRefreshLayout refresher) {
        super(context);
        mActivity = activity;
        mTab = tab;
        mAdapter = adapter;
        mRefresher = refresher;

        mRefresher.setEnabled(false);
        mRefresher.setOnRefreshListener(this);

        setLimit(100);
    }

    @Override
    public void onRefresh() {
        // Set before the request so that its response replaces the tab's data instead of appending
        // to it.
        mResetOnLoad = true;
        setOffset(0);
        retrieveNextPage();
    }

    @Override
    public void retrieveNextPage() {
        User user = SessionManager.getInstance(mActivity).getCurrentUser();
        String userId = user != null ? user.getId() : "";
        StreamRequest request = null;
        // Only tab 0 and NEWS_TAB build a request; any other tab queues nothing and never enters
        // the loading state.
        switch (mTab) {
            case StreamActivity.NEWS_TAB:
                request = StreamRequest.newNewsRequest(
                        mActivity, userId, getOffset(), getLimit(), mStreamListener, mErrorListener);
                break;
            case 0:
                request = StreamRequest.newStreamRequest(
                        mActivity, userId, getOffset(), getLimit(), mStreamListener, mErrorListener);
                break;
            default:
        }
        if (request != null) {
            VolleyManager.getInstance(mActivity).getRequestQueue().add(request);
            setLoading(true);
        }
    }
}
