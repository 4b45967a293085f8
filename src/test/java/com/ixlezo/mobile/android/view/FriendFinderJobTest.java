/*
 * Exercises the friend finder screen: its suggestion list, name search, the Facebook tab and the
 * contacts tab. Each test signs in, starts FriendFinderActivity and reads the texts on screen. The
 * Facebook test sets account details through system properties and undoes them in a finally block.
 * The contacts test registers Contacts under the contacts authority and grants READ_CONTACTS
 * before the screen starts, so the screen's contact queries reach that provider. tab clicks a
 * tab's header in the sliding tab bar and then settles.
 */
package com.ixlezo.mobile.android.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SearchView;

import com.facebook.AccessToken;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.widget.SlidingTabLayoutEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find friends among suggestions, by name, among Facebook friends and among the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class FriendFinderJobTest {

    @Test
    public void suggestionsAndSearchByName() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        Activity finder = app.start(new Intent(AppHarness.context(), FriendFinderActivity.class));
        List<String> suggested = AppHarness.texts(finder);
        assertTrue(suggested.containsAll(Arrays.asList("Ben Okafor", "Devraj Patel")));
        // The name found by the search below is absent from the suggestions, so its appearance
        // afterwards shows that it came from the search.
        assertFalse(suggested.contains("Ana Reyes"));

        Toolbar toolbar = (Toolbar) finder.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("ana", false);
        AppHarness.settle();
        assertTrue(AppHarness.texts(finder).containsAll(Arrays.asList("Ana Reyes", "ana")));
    }

    @Test
    public void facebookFriendsAfterConnectingFacebook() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        System.setProperty("stub.facebook.id", "fb-3003");
        System.setProperty("stub.facebook.name", "Chloe Lindqvist");
        // The friends property is a semicolon-separated list of id:name pairs.
        System.setProperty("stub.facebook.friends", "fb-1001:Ana Reyes;fb-3009:Not On Ixlezo");
        try {
            Activity finder = app.start(new Intent(AppHarness.context(), FriendFinderActivity.class));
            tab(finder, 1);
            // Before connecting, the tab must not already show the friend, which ties the later
            // result to the connection.
            assertFalse(AppHarness.texts(finder).contains("Ana Reyes"));
            // Connect buttons are looked for among every touchable in the tab pager, and isShown
            // keeps only a button that is actually visible.
            for (View button : finder.findViewById(R.id.tab_content).getTouchables()) {
                if (button.getId() == R.id.connect_button && button.isShown()) {
                    button.performClick();
                }
            }
            app.follow();
            assertTrue(AppHarness.texts(finder).containsAll(Arrays.asList("Ana Reyes", "ana")));
        } finally {
            System.clearProperty("stub.facebook.id");
            System.clearProperty("stub.facebook.name");
            System.clearProperty("stub.facebook.friends");
            AccessToken.setCurrentAccessToken(null);
            app.request(UserRequest.newAddThirdPartyRequest(AppHarness.context(), "u3", "", "facebook", "", null, null));
        }
    }

    @Test
    public void contactsWhoAreOnIxlezo() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        // Building the provider with a ProviderInfo whose authority is ContactsContract.AUTHORITY
        // registers it, so queries for contact data are answered by Contacts.query.
        Robolectric.buildContentProvider(Contacts.class).create(contacts);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity finder = app.start(new Intent(AppHarness.context(), FriendFinderActivity.class));
        // Tab 3 is the tab this test expects to list contacts.
        tab(finder, 3);

        // The screen shows the account's name, which differs from the contact's stored name, so
        // the match is not made by name; contact 2 must not be listed.
        assertTrue(AppHarness.texts(finder).containsAll(Arrays.asList("Ben Okafor", "ben")));
        assertFalse(AppHarness.texts(finder).contains("Nobody Else"));
    }

    private static void tab(Activity finder, int tab) {
        ((SlidingTabLayoutEx) finder.findViewById(R.id.tab_bar)).getTabView(tab).performClick();
        AppHarness.settle();
    }

    /** The phone's contacts: a name and an e-mail address of each, as the contacts provider lists them. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1});
            cursor.addRow(new Object[]{1, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Benny"});
            cursor.addRow(new Object[]{1, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ben@fernhaven.example"});
            cursor.addRow(new Object[]{2, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Nobody Else"});
            cursor.addRow(new Object[]{2, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "nobody@else.example"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created; the write methods below return null
            // or 0 and change nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
