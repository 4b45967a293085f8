/*
 * Shows a fixed list of users under a title, both passed in the intent built by getIntent; nothing
 * is fetched.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.UserAdapter;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.IntentUtils;

import java.util.ArrayList;

public class UsersListActivity extends ToolbarActivity {
    private ArrayList<User> mUsers;
    private String mTitle;

    public static Intent getIntent(Context context, String title, ArrayList<User> users) {
        Intent intent = new Intent(context, UsersListActivity.class);
        intent.putParcelableArrayListExtra(IntentUtils.EXTRA_USER_LIST, users);
        intent.putExtra(IntentUtils.EXTRA_TITLE, title);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null) {
            mUsers = i.getParcelableArrayListExtra(IntentUtils.EXTRA_USER_LIST);
            mTitle = i.getStringExtra(IntentUtils.EXTRA_TITLE);
        }
        // Called before setContentView. ToolbarActivity.setTitle looks for the toolbar at this
        // point, and the toolbar is bound again in onPostCreate.
        setTitle(mTitle);
        setContentView(R.layout.activity_collection_followers);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout manager and adapter are rebuilt on every resume, so the list is redrawn from
        // mUsers each time the activity returns to the foreground.
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        UserAdapter adapter = new UserAdapter(this);
        adapter.addData(mUsers);
        recyclerView.setAdapter(adapter);
    }
}
