/*
 * Lets the user pick which users and email addresses to invite as editors, starting from the
 * editors and emails in the launching intent and handing the combined selection back as the
 * activity result when Back is pressed. onCreate seeds the selection and requests the current
 * user's followers. Once the menu is built, the search view drives onQueryTextChange, which either
 * shows the followers or sends an autocomplete user search. Both network responses write mData,
 * which the single adapter renders, with a trailing email-invite row while the query is non-empty.
 * Row clicks toggle entries in mSelectedUsers, keyed by user id, and in mSelectedEmails.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.holder.ListEditorInviteHolder;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.widget.RecyclerViewEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionEditorsActivity extends ToolbarActivity
                                    implements SearchView.OnQueryTextListener, TextWatcher {

    /**
     * Extra key for a Parcelable array of User, read as the initial editors and written back as
     * the full user selection.
     */
    static public final String ARG_EDITORS = "arg_editors";

    /**
     * Extra key for a string ArrayList of invited email addresses, used both in the launching
     * intent and in the result.
     */
    static public final String ARG_EMAILS = "arg_emails";

    static public final int REQUEST_CODE = 0xf123;

    /**
     * Null until onCreateOptionsMenu runs, so each reader checks it before use.
     */
    SearchView mSearchView;
    /**
     * List the adapter renders. It points either at mFollowers or at the latest search result
     * list, and stays null until followers are first shown.
     */
    List<User> mData;

    List<User> mFollowers;
    /**
     * True while mData shows followers. It is cleared when a search is sent, which lets the
     * follower response tell whether it may replace the visible list.
     */
    private boolean mFollowersVisible;

    private TextView mHeaderLabel;

    // Users selected to be invited, including the current editors
    Map<String, User> mSelectedUsers;

    // Email addresses to which invites will be sent
    ArrayList<String> mSelectedEmails = new ArrayList<>();

    // Current map editors, can't be changed
    Map<String, User> mEditors;

    /**
     * Shares the follower list object itself as mData rather than building a new list, then
     * redraws and scrolls to the top.
     */
    final void showFollowers() {
        mData = mFollowers;
        mFollowersVisible = true;
        mUserListAdapter.notifyDataSetChanged();
        mUserList.scrollToPosition(0);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView apply its default submit handling, since searching
        // already happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // Only queries of two or more characters search. For example, "a" shows the followers,
        // while "ab" sends a request.
        if(query.length() > 1) {
            // See if we can find a matching user
            mHeaderLabel.setVisibility(View.GONE);
            // Only users are wanted, so the other result kinds are capped at zero and users at
            // 100. The location is passed as a fixed zero point.
            SearchResultsRequest.Params params = new SearchResultsRequest.Params(query, SearchResult.SearchType.AUTOCOMPLETE, new LonLat(0.0, 0.0));
            params.maxBusinesses = 0;
            params.maxAddresses = 0;
            params.maxLocations = 0;
            params.maxUsers = 100;
            SearchResultsRequest request = SearchResultsRequest.autocomplete(this, params, new Response.Listener<SearchResponse>() {
                @Override
                public void onResponse(SearchResponse response) {
                    // Non-user results are skipped, and each user hit is converted into a User.
                    List<User> data = new ArrayList<>();
                    for(SearchResult result : response.mResults) {
                        if(result instanceof SearchResultUser) {
                            data.add(((SearchResultUser) result).convertToUser());
                        }
                    }
                    // Each response replaces the whole list, but only while its query is still
                    // the current one. Errors are dropped and leave the previous
                    // list shown.
                    if(mSearchView == null || !query.equals(mSearchView.getQuery().toString())) {
                        return;
                    }
                    mData = data;
                    mUserListAdapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // The request is only queued. The list changes when its response arrives, while the
            // flag and scroll below take effect at once.
            VolleyManager.getInstance(this).getRequestQueue().add(request);
            mFollowersVisible = false;
            mUserList.scrollToPosition(0);
        }
        else {
            // The header label is hidden while a search is active and restored here.
            showFollowers();
            mHeaderLabel.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with the whole selection, including the unchanged existing
        // editors, so the caller receives the full set rather than only the additions.
        Intent intent = new Intent();
        // Sizing the array to the map lets toArray fill it in place, giving a User array that
        // putExtra stores under ARG_EDITORS.
        User [] users = new User[mSelectedUsers.size()];
        users = mSelectedUsers.values().toArray(users);
        intent.putExtra(ARG_EDITORS, users);
        intent.putStringArrayListExtra(ARG_EMAILS, mSelectedEmails);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection_editors);

        mUserList = (RecyclerViewEx) findViewById(R.id.user_list);
        mHeaderLabel = (TextView) findViewById(R.id.header_label);

        mUserList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is attached before any data exists. With mData null it reports zero rows, or
        // one email row if a query is already set.
        mUserList.setAdapter(mUserListAdapter);

        SessionManager sessionManager = SessionManager.getInstance(this);
        User user = sessionManager.getCurrentUser();
        // Without a current user the rest of the setup is skipped and the activity closes.
        if(user == null) {
            // can't figure out who we are
            Toast.makeText(this, R.string.general_error, Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            // Empty placeholder, so showFollowers has a list to show before the request answers.
            mFollowers = new ArrayList<User>();

            // Get the users who follow us
            UsersRequest request = UsersRequest.newFollowersRequest(
                    this,
                    user.getId(),
                    0, 1000,
                    new Response.Listener<List<User>>() {
                        @Override
                        public void onResponse(List<User> users) {
                            mFollowers = users;
                            // A follower list that arrives after a search started is stored
                            // but not shown, so it does not replace search results. While the
                            // followers view is shown, it shows it right away.
                            if (mSearchView == null || mFollowersVisible ||
                                    StringUtils.isEmpty(mSearchView.getQuery())) {
                                showFollowers();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            // Errors are ignored, so on failure the follower list stays empty.
            VolleyManager.getInstance(this).getRequestQueue().add(request);

            // Get the list of current editors
            mSelectedUsers = new HashMap<>();
            mEditors = new HashMap<>();
            // Each incoming editor goes into both maps. mEditors marks the user as an existing
            // editor, and mSelectedUsers makes the row start as Pending and be returned on Back. A
            // repeated id replaces the earlier entry.
            Parcelable[] editors = getIntent().getParcelableArrayExtra(ARG_EDITORS);
            if(editors != null) {
                for(Parcelable parcelable : editors) {
                    User editorUser = (User)parcelable;
                    mEditors.put(editorUser.getId(), editorUser);
                    mSelectedUsers.put(editorUser.getId(), editorUser);
                }
            }

            ArrayList<String> emails = getIntent().getStringArrayListExtra(ARG_EMAILS);
            if(emails != null) {
                // The caller's list is adopted as it is, so email toggles add to and remove from
                // it, and that list is what Back returns.
                mSelectedEmails = emails;
            }
            else {
                mSelectedEmails = new ArrayList<>();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.collection_search, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The search view exists only from here on, which is why the other methods check it for
        // null.
        mSearchView = (SearchView) item.getActionView();
        mSearchView.setQueryHint(getString(R.string.search));
        mSearchView.setOnQueryTextListener(this);
        // Looks up the search view's inner text field by its appcompat id.
        EditText et = (EditText) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Fix custom cursor for search bar
        try {
            // Reflection sets TextView's private cursor drawable resource to 0. Any exception,
            // such as the field being absent, is swallowed, and it also skips the setHint call
            // that follows.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(et, 0);
            et.setHint(R.string.search);

        }  catch (Exception ignored) {
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // The search item is consumed here, and its action view handles expanding.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private RecyclerViewEx mUserList;
    /**
     * One adapter serves both followers and search results by reading whatever mData currently
     * holds.
     */
    final RecyclerView.Adapter<ListEditorInviteHolder> mUserListAdapter =
            new RecyclerView.Adapter<ListEditorInviteHolder>() {

                private final int VIEW_TYPE_USER = 0;
                private final int VIEW_TYPE_EMAIL = 1;

                // Any non-empty query counts as searching. A one-character query therefore adds
                // the email row below the followers list.
                private boolean isSearching() {
                    return mSearchView != null &&
                           StringUtils.isNotEmpty(mSearchView.getQuery());
                }

                @Override
                public int getItemCount() {
                    // For example, with 3 users and the query "ab", mData gives 3 and the email
                    // row makes 4.
                    int count = (mData != null) ? mData.size() : 0;
                    if(isSearching()) {
                        ++count;
                    }
                    return count;
                }

                @Override
                public int getItemViewType(int position) {
                    // The last position is the email row only while searching. In the example of 4
                    // rows, position 3 is the email row and positions 0 to 2 are users.
                    return (position == getItemCount()-1 && isSearching()) ?
                            VIEW_TYPE_EMAIL : VIEW_TYPE_USER;
                }

                /**
                 * Binds either a user row or, while searching, the trailing email invite row
                 */
                @Override
                public void onBindViewHolder(final ListEditorInviteHolder holder, int index) {

                    if(getItemViewType(index) == VIEW_TYPE_USER) {
                        // Because the email row is always last, a user row's index maps straight
                        // into mData.
                        final User user = mData.get(index);
                        holder.setUser(user, mSelectedUsers.containsKey(user.getId()) ?
                                ListEditorInviteHolder.InviteState.Pending :
                                ListEditorInviteHolder.InviteState.Invite);

                        TextView inviteView = holder.getInviteView();
                        // Clicking toggles the user by id in mSelectedUsers and updates the
                        // holder. The same listener is set on the whole row and on the invite
                        // view.
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mSelectedUsers.containsKey(user.getId())) {
                                    mSelectedUsers.remove(user.getId());
                                    holder.setInviteState(ListEditorInviteHolder.InviteState.Invite);
                                }
                                else {
                                    mSelectedUsers.put(user.getId(), user);
                                    holder.setInviteState(ListEditorInviteHolder.InviteState.Pending);
                                }
                            }
                        };

                        holder.itemView.setOnClickListener(clickListener);
                        inviteView.setOnClickListener(clickListener);

                        // Existing editors keep their row but have the invite control hidden.
                        if(mEditors.containsKey(user.getId())) {
                            inviteView.setVisibility(View.GONE);
                        }
                        else {
                            inviteView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // The query is read once, at bind time, and that value is what a later
                        // click validates and stores.
                        final String emailCandidate;
                        if(mSearchView != null && mSearchView.getQuery() != null) {
                            emailCandidate = mSearchView.getQuery().toString();
                        }
                        else {
                            emailCandidate = "";
                        }
                        holder.setInviteEmail(emailCandidate);
                        holder.getInviteView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An invalid address only shows a toast and leaves mSelectedEmails
                                // unchanged.
                                if(CommonUtils.isValidEmail(emailCandidate)) {
                                    if(mSelectedEmails.contains(emailCandidate)) {
                                        mSelectedEmails.remove(emailCandidate);
                                        holder.setInviteState(ListEditorInviteHolder.InviteState.Invite);
                                    }
                                    else {
                                        mSelectedEmails.add(emailCandidate);
                                        holder.setInviteState(ListEditorInviteHolder.InviteState.Pending);
                                    }
                                }
                                else {
                                    Toast.makeText(CollectionEditorsActivity.this,
                                            R.string.email_not_valid, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public ListEditorInviteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Both view types use the same holder, and onBindViewHolder decides whether it
                    // shows a user or an email.
                    return ListEditorInviteHolder.create(parent.getContext(), parent);
                }
            };
}
