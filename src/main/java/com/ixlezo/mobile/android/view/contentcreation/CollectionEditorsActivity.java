/*
 * Lets the signed-in user choose collection editors: it first lists their followers, switches to
 * user autocomplete search once the query reaches two characters, and on back returns the chosen
 * users and email addresses to the caller. The activity owns the state that EditorListAdapter
 * reads and changes directly: mData, mSelectedUsers, mEditors, mSelectedEmails and mSearchView.
 * mData is swapped between the followers list and search results, and each swap is followed by
 * notifyDataSetChanged so the adapter rebinds from the new list.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.SearchResponse;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultUser;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.model.request.UsersRequest;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.holder.ListEditorInviteHolder;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.widget.RecyclerViewEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionEditorsActivity extends ToolbarActivity implements TextWatcher, SearchView.OnQueryTextListener
{

    /**
     * The same extra keys are read from the starting intent and written into the result intent.
     */
    public static final String ARG_EDITORS = "arg_editors";
    public static final String ARG_EMAILS = "arg_emails";
    public static final int REQUEST_CODE = 0xf123;

    SearchView mSearchView;
    private TextView mHeaderLabel;

    private RecyclerViewEx mUserList;

    /**
     * Rows on screen; stays null until followers arrive or a search answers, and the adapter
     * counts null as zero user rows.
     */
    List<User> mData;
    List<User> mFollowers;
    /**
     * Editors passed in, keyed by id; their invite button is hidden in the list.
     */
    Map<String, User> mEditors;
    /**
     * Current selection keyed by user id, seeded with the incoming editors so they start as
     * pending; repeated ids collapse to one entry.
     */
    Map<String, User> mSelectedUsers;
    /**
     * Replaced in onCreate by the intent's list or a fresh empty one.
     */
    ArrayList<String> mSelectedEmails = new ArrayList<String>();

    /**
     * Created with this activity so it can read the fields above each time it binds.
     */
    final RecyclerView.Adapter<ListEditorInviteHolder> mUserListAdapter = new EditorListAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection_editors);

        mUserList = (RecyclerViewEx) findViewById(R.id.list);
        mHeaderLabel = (TextView) findViewById(R.id.header_label);

        mUserList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mUserList.setAdapter(mUserListAdapter);

        // Without a session user the activity shows a toast and finishes before any request is
        // made or any map is built.
        final User currentUser = SessionManager.getInstance(this).getCurrentUser();
        if (currentUser == null)
        {
            Toast.makeText(this, R.string.logged_out_toast, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Starts empty so an early showFollowers shows zero rows instead of working on null.
        mFollowers = new ArrayList<>();

        // Asks for the current user's followers; the response replaces mFollowers.
        UsersRequest request = UsersRequest.newFollowersRequest(this, currentUser.getId(), 0, 1000,new Response.Listener<List<User>>()
                {
                    @Override
                    public void onResponse(List<User> response)
                    {
                        mFollowers = response;
                        // A late followers response must not replace search results the user is
                        // already viewing, so it only shows when the query is shorter than two characters.
                        if (mSearchView == null || mSearchView.getQuery().length() < 2)
                        {
                            showFollowers();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                    }
                });
        VolleyManager.getInstance(this).getRequestQueue().add(request);

        mSelectedUsers = new HashMap<>();
        mEditors = new HashMap<>();

        // Each incoming editor goes into both maps, so it shows as pending and has its invite
        // button hidden.
        ArrayList<User> editors = getIntent().getParcelableArrayListExtra(ARG_EDITORS);
        if (editors != null)
        {
            for (User editor : editors)
            {
                mEditors.put(editor.getId(), editor);
                mSelectedUsers.put(editor.getId(), editor);
            }
        }

        // A missing extra becomes an empty list so the adapter can always add to it and remove
        // from it.
        ArrayList<String> emails = getIntent().getStringArrayListExtra(ARG_EMAILS);
        if (emails != null)
        {
            mSelectedEmails = emails;
        }
        else
        {
            mSelectedEmails = new ArrayList<>();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.collection_editors, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // mSearchView is only assigned here, after onCreate, which is why the callbacks and the
        // adapter check it for null.
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint(getString(R.string.search_users_hint_editors));
        mSearchView.setOnQueryTextListener(this);

        EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        // Any exception from the reflective access is swallowed so the menu is still created; the
        // edit text's own hint is set only if the reflection succeeds, while the query hint above
        // is set either way.
        try
        {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, 0); //This sets the cursor resource ID to 0 (@null)
            searchEditText.setHint(R.string.search_users_hint_editors);
        }
        catch (Exception e){}

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Consumes the search item's click so the superclass does not handle it.
        return item.getItemId() == R.id.action_search || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        Intent i = new Intent();
        // The result holds every user still selected, pre-existing editors included, in HashMap
        // order rather than display order; the result is RESULT_OK whenever back is pressed.
        i.putParcelableArrayListExtra(ARG_EDITORS, new ArrayList<>(mSelectedUsers.values()));
        i.putStringArrayListExtra(ARG_EMAILS, mSelectedEmails);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    /**
     * Points mData at the same list object as mFollowers, rebinds and scrolls back to the top.
     */
    final void showFollowers()
    {
        mData = mFollowers;
        mUserListAdapter.notifyDataSetChanged();

        mUserList.scrollToPosition(0);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        final String query = newText;

        // Two or more characters start a search: "ab" searches, while "a" or an empty query shows
        // followers and the header again.
        if (query.length() > 1)
        {
            mHeaderLabel.setVisibility(View.GONE);

            // Only users come back: the business, address and location caps are zero, users are
            // capped at 100, and the position is fixed at 0,0.
            SearchResultsRequest.Params params = new SearchResultsRequest.Params(query, SearchResult.SearchType.AUTOCOMPLETE, new LonLat(0.0, 0.0));
            params.maxBusinesses = 0;
            params.maxAddresses = 0;
            params.maxLocations = 0;
            params.maxUsers = 100;

            SearchResultsRequest request = SearchResultsRequest.autocomplete(this, params, new Response.Listener<SearchResponse>()
                    {
                        @Override
                        public void onResponse(SearchResponse response)
                        {
                            // Drops stale answers by comparing against the live query; if the user
                            // typed "ab" and then "abc", the reply for "ab" is ignored.
                            if (!query.equals(mSearchView.getQuery().toString()))
                            {
                                return;
                            }
                            List<User> users = new ArrayList<>();

                            for (SearchResult result : response.mResults)
                            {
                                // Results of other kinds are skipped; each user result is
                                // converted to a User.
                                if (result instanceof SearchResultUser)
                                {
                                    User user = ((SearchResultUser) result).convertToUser();
                                    users.add(user);
                                }
                            }

                            mData = users;
                            mUserListAdapter.notifyDataSetChanged();
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            if (!query.equals(mSearchView.getQuery().toString()))
                            {
                                return;
                            }
                            // A failed search empties the user rows, but the adapter still shows
                            // the email row because the query is not empty.
                            mData = new ArrayList<>();
                            mUserListAdapter.notifyDataSetChanged();
                        }
                    }
            );
            VolleyManager.getInstance(this).getRequestQueue().add(request);

            // Scrolls to the top right away, before any reply arrives.
            mUserList.scrollToPosition(0);
        }
        else
        {
            showFollowers();

            mHeaderLabel.setVisibility(View.VISIBLE);
        }

        return false;
    }
}
