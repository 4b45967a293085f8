package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.UserAdapter;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.SearchResponse;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultUser;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.model.request.UsersRequest;
import com.ixlezo.mobile.android.util.holder.UserHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a user to mention. It opens with the text typed after the "@", lists the people the
 * signed-in user follows while the query is shorter than two characters and searches users
 * otherwise. The pick is broadcast to the mentions field that opened this screen.
 */
public class ChooseMentionActivity extends ToolbarActivity implements TextWatcher {

    private static final String ARG_QUERY = "arg_query";

    /**
     * Local broadcast, and its extra, that IxlezoMentionsEditText inserts the picked user from.
     */
    private static final String EVENT_SELECT_USER = "event_select_user";
    private static final String KEY_SELECTED_USER = "key_selected_user";

    EditText mSearchField;
    private UserAdapter mAdapter;
    List<User> mFollowing = new ArrayList<>();
    private SearchResultsRequest mSearchRequest;

    public static Intent getIntent(Context context, String query) {
        Intent intent = new Intent(context, ChooseMentionActivity.class);
        intent.putExtra(ARG_QUERY, query);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_mention);

        mSearchField = (EditText) findViewById(R.id.search_edittext);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);

        mAdapter = new UserAdapter(this);
        mAdapter.setFollowVisible(false);
        mAdapter.setOnClickListener(new UserHolder.OnClickListener() {
            @Override
            public void onUserClick(User user) {
                onUserSelected(user);
            }
        });
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(mAdapter);

        User currentUser = SessionManager.getInstance(this).getCurrentUser();
        if (currentUser != null) {
            UsersRequest request = UsersRequest.newFollowingRequest(this, currentUser.getId(), 0, 1000, new Response.Listener<List<User>>() {
                @Override
                public void onResponse(List<User> response) {
                    mFollowing = response;
                    // A late answer must not replace search results already shown.
                    if (currentQuery().length() <= 1) {
                        showFollowing();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            VolleyManager.getInstance(this).getRequestQueue().add(request);
        }

        mSearchField.addTextChangedListener(this);
        // On first creation the field starts with the text typed after the "@". Setting the text
        // runs the first query, as does the restore of a recreated field's own text.
        if (savedInstanceState == null) {
            String query = getIntent().getStringExtra(ARG_QUERY);
            mSearchField.setText(query == null ? "" : query);
            mSearchField.setSelection(mSearchField.length());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.choose_mention_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSearchRequest != null) {
            mSearchRequest.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        onQueryChanged(currentQuery());
    }

    final String currentQuery() {
        return mSearchField.getText().toString().trim();
    }

    /**
     * Queries of zero or one character list the followed users; two or more search users, and only
     * the latest search is kept.
     */
    final void onQueryChanged(String query) {
        if (mSearchRequest != null) {
            mSearchRequest.cancel();
            mSearchRequest = null;
        }

        if (query.length() > 1) {
            SearchResultsRequest.Params params = new SearchResultsRequest.Params(query, SearchResult.SearchType.AUTOCOMPLETE, new LonLat(0.0, 0.0));
            // Zeroing the other limits leaves only user results.
            params.maxBusinesses = 0;
            params.maxAddresses = 0;
            params.maxLocations = 0;
            params.maxUsers = 100;

            mSearchRequest = SearchResultsRequest.autocomplete(this, params, new Response.Listener<SearchResponse>() {
                @Override
                public void onResponse(SearchResponse response) {
                    mSearchRequest = null;
                    List<User> users = new ArrayList<>();
                    for (SearchResult result : response.mResults) {
                        if (result instanceof SearchResultUser) {
                            users.add(((SearchResultUser) result).convertToUser());
                        }
                    }
                    mAdapter.setData(users);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mSearchRequest = null;
                }
            });
            VolleyManager.getInstance(this).getRequestQueue().add(mSearchRequest);
        } else {
            showFollowing();
        }
    }

    final void showFollowing() {
        // A copy, since the adapter keeps and appends to the list it is given.
        mAdapter.setData(new ArrayList<>(mFollowing));
    }

    final void onUserSelected(User user) {
        AnalyticsManager.trackEvent(this, "mention", "mention-select-user", user.getId());

        Intent intent = new Intent(EVENT_SELECT_USER);
        intent.putExtra(KEY_SELECTED_USER, user);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        finish();
    }
}
