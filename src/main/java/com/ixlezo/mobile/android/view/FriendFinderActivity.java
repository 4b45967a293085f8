/*
 * Hosts the friend-finder fragment inside the left-drawer screen and relays contacts-permission
 * results to it. On first creation it adds a new fragment under a fixed key. After recreation it
 * takes the instance back from the saved state, which onSaveInstanceState stores under the same
 * key. A granted permission starts the fragment action that matches the request code, while a
 * denial or an empty result shows a snackbar explaining why the permission is needed.
 */
package com.ixlezo.mobile.android.view;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.view.housekeeping.FriendFinderFragment;

public class FriendFinderActivity extends LeftDrawerActivity {

    /**
     * Used both as the fragment tag and as the saved-state key for the fragment.
     */
    private static final String STATE_KEY_FRAGMENT = "key_fragment";

    private FriendFinderFragment mFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_finder);

        // Only a fresh start adds the fragment. After recreation the fragment manager restores it,
        // so adding it again would create a second copy.
        if(savedInstanceState == null)
        {
            mFragment = new FriendFinderFragment();
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, mFragment, STATE_KEY_FRAGMENT)
                .commit();
        }
        else
        {
            // Relies on onSaveInstanceState having stored the fragment under this key.
            mFragment = (FriendFinderFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_FRAGMENT);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the title after the base class has finished its own post-create step.
        setTitle(R.string.friend_finder_title);
    }

    @Override
    protected LeftDrawerView.Tab getTabId() {
        // Tells the drawer which entry this screen corresponds to.
        return LeftDrawerView.Tab.FRIEND_FINDER;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the getFragment call in onCreate so the fragment reference survives
        // recreation.
        getSupportFragmentManager().putFragment(outState, STATE_KEY_FRAGMENT, mFragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode)
        {
            case FriendFinderFragment.REQUEST_CODE_CONTACTS_PERMISSION:
                // An empty results array, which occurs when the request is interrupted, counts as
                // a denial. Only the first result is checked.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    mFragment.loadContacts();
                }
                else
                {
                    String explanation = getString(R.string.snackbar_contacts_permission);
                    PermissionUtils.showPermissionDeniedSnackbar(findViewById(android.R.id.content), explanation);
                }
                break;
            // Uses the same denial message as the plain contacts request, but a grant starts the
            // fragment's Google proxy instead of loading contacts.
            case FriendFinderFragment.REQUEST_CODE_CONTACTS_PERMISSION_GOOGLE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    mFragment.activateGoogleProxy();
                }
                else
                {
                    String explanation = getString(R.string.snackbar_contacts_permission);
                    PermissionUtils.showPermissionDeniedSnackbar(findViewById(android.R.id.content), explanation);
                }
                break;
        }
    }
}
