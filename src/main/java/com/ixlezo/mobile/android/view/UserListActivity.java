/*
 * Lists the users who liked the item whose id arrives in the intent, fetched page by page over
 * Volley. The PagedAdapter asks the anonymous BasicNextPageAdapter for more pages. Each page is
 * fetched through getNextUsers, appended to mUsers and pushed to the UsersAdapter, and its size is
 * reported back with onDataLoaded, or onDataFailed is called on error.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.UsersAdapter;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UsersRequest;
import com.ixlezo.mobile.android.util.OnDataLoadedListener;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends ToolbarActivity {

    UsersAdapter mUsersAdapter;

    /**
     * Grows across pages and is handed whole to the adapter after each page.
     */
    final ArrayList<User> mUsers = new ArrayList<>();

    private static final String ARG_ACTIVITY_ID = "activity_id";

    private String mActivityId;

    public static Intent getIntent(Context context, String activityId) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(ARG_ACTIVITY_ID, activityId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        mActivityId = getIntent().getStringExtra(ARG_ACTIVITY_ID);

        // Called after setContentView, so the toolbar that setTitle binds is found in this layout.
        setTitle(R.string.title_people_that_like_this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        mUsersAdapter = new UsersAdapter(this);
        PagedAdapter.BasicNextPageAdapter nextPageAdapter = new PagedAdapter.BasicNextPageAdapter(this) {
            {
                // Starts paging after any users already held. At this point mUsers is still empty,
                // so the first offset is 0.
                if (mUsers != null) {
                    setOffset(mUsers.size());
                }
            }
            @Override
            public void retrieveNextPage() {
                super.retrieveNextPage();
                getNextUsers(getOffset(), getLimit(), new OnDataLoadedListener<List<User>>() {
                    @Override
                    public void onSuccess(List<User> data) {
                        // Example: after a first page of 20 users, a second page of 20 makes
                        // mUsers hold 40, while onDataLoaded receives 20, the size of this page
                        // only.
                        mUsers.addAll(data);
                        mUsersAdapter.setData(mUsers);
                        mUsersAdapter.notifyDataSetChanged();
                        onDataLoaded(data.size());
                    }

                    @Override
                    public void onFailure(Exception error) {
                        onDataFailed();
                    }
                });
            }
        };

        recyclerView.setAdapter(new PagedAdapter(this, mUsersAdapter, nextPageAdapter));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    final void getNextUsers(int offset, int limit, final OnDataLoadedListener<List<User>> listener) {
        // Wraps Volley's success and error callbacks into the listener, skipping each when the
        // listener is null, and queues the request on the app's shared queue. Volley delivers
        // these callbacks on the main thread.
        UsersRequest req = UsersRequest.newLikesForPlaceRequest(this, mActivityId, offset, limit, new Response.Listener<List<User>>() {
            @Override
            public void onResponse(List<User> response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });

        VolleyManager.getInstance(this).getRequestQueue().add(req);
    }
}
