/*
 * Hosts the detail screen for one user: it reads the user id from an extra or from the last
 * segment of the data URI, and finishes at once if there is none or the id is suppressed. On a
 * fresh start it adds a UserDetailListFragment for that id and tab; on recreation it gets the same
 * fragment back through the saved state. It also turns the left drawer on or off from an intent
 * flag, titles itself with the loaded user's name, and passes activity results on to the fragment.
 */
package com.ixlezo.mobile.android.view.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.view.LeftDrawerActivity;
import com.ixlezo.mobile.android.view.LeftDrawerView;

public class UserDetailActivity extends LeftDrawerActivity implements UserDetailListFragment.OnUserDetailFragmentListener {


    /**
     * If present, this extra wins over any data URI.
     */
    public static final String EXTRA_USER_ID = "extra_userId";

    /**
     * Read in onPostCreate; a missing extra means no drawer.
     */
    public static final String ARG_SHOW_LEFT_DRAWER = "arg_showLeftDrawer";
    public static final String ARG_SHOW_TAB = "arg_show_tab";

    private String mUserId;
    private UserDetailListFragment mUserDetailFragment;

    /**
     * The same key both tags the fragment when it is added and stores it in the saved state.
     */
    private static final String KEY_FRAGMENT = "key_fragment";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_USER_ID)) {
            mUserId = intent.getStringExtra(EXTRA_USER_ID);
        }
        else {
            // For a deep link the id is the last path segment, so a URI ending in "/users/abc"
            // gives "abc".
            Uri data = intent.getData();
            if (data != null)
                mUserId = data.getLastPathSegment();
        }

        // Returning after finish skips the fragment setup, which needs an id.
        if (mUserId == null) {
            finish();
            return;
        }

        if (User.shouldSuppressUserId(mUserId)) {
            Toast.makeText(this, "Sorry, this user could not be loaded.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The tab index defaults to 0 when the extra is absent.
        int selectedTab = intent.getIntExtra(ARG_SHOW_TAB, 0);

        // On recreation the fragment manager has already restored the fragment, so adding it again
        // would make a duplicate; the reference is taken from the bundle that onSaveInstanceState
        // filled.
        if (savedInstanceState == null) {
            mUserDetailFragment = UserDetailListFragment.newInstance(mUserId, selectedTab);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mUserDetailFragment, KEY_FRAGMENT)
                    .commit();
        }
        else {
            mUserDetailFragment = (UserDetailListFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT);
        }
    }


    /**
     * A new intent is not applied to this instance: the activity restarts itself with that intent
     * and finishes, so onCreate reads the new user id fresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        boolean showLeftDrawer = getIntent().hasExtra(ARG_SHOW_LEFT_DRAWER)
                ? getIntent().getBooleanExtra(ARG_SHOW_LEFT_DRAWER, false)
                : false;

        // The drawer is added in onPostCreate, after onCreate has set the content view that holds
        // the toolbar.
        if (showLeftDrawer) {
            setDrawerEnabled(true);
            addLeftDrawer(getToolbar(), R.drawable.ic_menu_white_24dp);
        } else {
            setDrawerEnabled(false);
        }
    }


    @Override
    protected LeftDrawerView.Tab getTabId() {
        return LeftDrawerView.Tab.PROFILE;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        getSupportFragmentManager().putFragment(outState, KEY_FRAGMENT, mUserDetailFragment);
    }


    /**
     * Called by the fragment; a null user leaves the title unchanged.
     */
    @Override
    public void onUserLoaded(User user) {
        if (user != null)
            setTitle(user.getName());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity-level callback is handed on so the fragment receives results for requests
        // it started.
        mUserDetailFragment.onActivityResult(requestCode, resultCode, data);
    }
}
