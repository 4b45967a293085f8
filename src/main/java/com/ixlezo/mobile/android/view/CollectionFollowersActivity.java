/*
 * Shows a vertical, paged list of the users who follow one collection, identified by an ID passed
 * in the launching Intent. The static getIntent builds that Intent, and onCreate copies the ID
 * into mCollectionId. onResume wires the RecyclerView to a PagedAdapter that combines a
 * UserAdapter with an inner page adapter. That page adapter reads mCollectionId from the enclosing
 * activity each time it builds a request, together with the offset and limit its base class
 * tracks.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.UserAdapter;
import com.ixlezo.mobile.android.adapter.UserPageAdapter;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UsersRequest;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;

import java.util.List;

public class CollectionFollowersActivity extends ToolbarActivity {

    private static final String EXTRA_COLLECTION_ID = "extra_collection_id";


    private String mCollectionId;


    /**
     * Static factory that stores the collection ID under the same key onCreate reads back. It
     * overloads Activity.getIntent() by signature only.
     */
    public static Intent getIntent(final Context context, final String collectionId) {
        final Intent intent = new Intent( context, CollectionFollowersActivity.class );
        intent.putExtra( EXTRA_COLLECTION_ID, collectionId );
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // If the extra is absent, getStringExtra yields null and mCollectionId stays null. The
        // page adapter then passes null as the collection ID.
        if ( null != intent ) {
            mCollectionId = intent.getStringExtra( EXTRA_COLLECTION_ID );
        }

        setTitle(R.string.collection_followers_activity_title);
        setContentView(R.layout.activity_collection_followers);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The layout manager and adapters are built anew on every resume, so each return to the
        // activity replaces the previous adapter with fresh instances.
        final RecyclerView recyclerView = (RecyclerView)findViewById( R.id.recycler_view );
        recyclerView.setLayoutManager( new LinearLayoutManager( this, LinearLayoutManager.VERTICAL, false ) );

        // One UserAdapter instance goes to both PagedAdapter and the page adapter, so both work on
        // the same list of users.
        final UserAdapter userAdapter = new UserAdapter( this );
        recyclerView.setAdapter(
                new PagedAdapter( this,
                        userAdapter,
                        new UserCollectionFollowPageAdapter( this, userAdapter ) ) );
    }


    /**
     * Non-static inner class, so getUsersRequest reads the activity's current mCollectionId when
     * each request is built.
     */
    private class UserCollectionFollowPageAdapter extends UserPageAdapter {

        private final Context mContext;

        public UserCollectionFollowPageAdapter( final Context context, final UserAdapter userAdapter ) {
            super( context, userAdapter );
            mContext = context;
        }

        @Override
        public UsersRequest getUsersRequest(final Response.Listener<List<User>> listener, final Response.ErrorListener errorListener) {
            return UsersRequest.newCollectionFollowersRequest( mContext,
                    mCollectionId,
                    getOffset(),
                    getLimit(),
                    listener,
                    errorListener );
        }
    }
}
