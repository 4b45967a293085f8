/*
 * Shows a user's followers and the users they follow in two swipeable tabs whose titles carry the
 * counts. getIntent packs the counts, user id, username and starting tab into extras, and onCreate
 * reads them back, sets the title, builds the pager and tab bar and selects the starting tab. A
 * database observer, registered for the activity's lifetime, reloads that user's record off the
 * main thread whenever its id is inserted, stores the new counts and re-attaches the pager so the
 * tab titles are refreshed. Each page is a RecyclerView backed by a paged adapter whose requests
 * ask for followers or following depending on the page's tab.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.UserAdapter;
import com.ixlezo.mobile.android.adapter.UserPageAdapter;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.data.Db;
import com.ixlezo.mobile.android.model.data.DbObserver;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.model.request.UsersRequest;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.widget.SlidingTabLayoutEx;

import java.util.List;

public class FollowersActivity extends ToolbarActivity {

    public static final String EXTRA_NUM_FOLLOWERS = "extra_numFollowers";
    public static final String EXTRA_NUM_FOLLOWING = "extra_numFollowing";
    private static final String EXTRA_USER_ID = "extra_user_id";
    private static final String EXTRA_USERNAME = "extra_username";
    private static final String EXTRA_DEFAULT_TAB = "extra_defaultTab";

    /**
     * These values serve as both the pager positions and the cases chosen in getPageTitle and
     * getUsersRequest.
     */
    public static final int TAB_FOLLOWERS = 0;
    public static final int TAB_FOLLOWING = 1;

    /**
     * Read by getPageTitle, and overwritten by the observer when a fresher user record is loaded.
     */
    int mNumFollowers;
    int mNumFollowing;
    String mUserId;
    SlidingTabLayoutEx mTabBar;
    ViewPager mTabContent;

    /**
     * Builds the launch intent. The user's current counts go in so tab titles can show them before
     * the database refresh finishes.
     */
    public static Intent getIntent(final Context context, final User user, final int tab)
    {
        final Intent intent = new Intent(context, FollowersActivity.class);
        intent.putExtra(EXTRA_NUM_FOLLOWERS, user.mFollowersCount);
        intent.putExtra(EXTRA_NUM_FOLLOWING, user.mFollowsCount);
        intent.putExtra(EXTRA_USER_ID, user.getId());
        intent.putExtra(EXTRA_USERNAME, user.mUsername);
        intent.putExtra(EXTRA_DEFAULT_TAB, tab);

        return intent;
    }

    private final DbObserver mDbObserver = new DbObserver() {
        @Override
        public void onInsert(final String id) {
            // Reacts only to inserts for the displayed user, comparing ids without regard to case.
            // A null id on either side is ignored.
            if(id != null && mUserId != null && id.equalsIgnoreCase(mUserId))
            {
                // The database read runs on a background thread, and the counts are applied in
                // onPostExecute on the main thread.
                new AsyncTask<Void, Void, User>() {
                    @Override
                    protected User doInBackground(final Void... voids) {
                        return DbUtils.get(FollowersActivity.this, id, User.class);
                    }

                    @Override
                    protected void onPostExecute(final User user) {
                        super.onPostExecute(user);
                        // The observer is registered in onCreate before the tab bar is looked up,
                        // so a callback can arrive while mTabBar is still null.
                        if(user != null && mTabBar != null)
                        {
                            mNumFollowers = user.mFollowersCount;
                            mNumFollowing = user.mFollowsCount;
                            // Calls setViewPager again after the counts change so the tab bar can
                            // rebuild its titles from getPageTitle.
                            mTabBar.setViewPager(mTabContent);
                        }
                    }
                }.execute();
            }
        }

        @Override
        public void onRemove(String id) {
            // NO-OP
        }

        @Override
        public String getTag() {
            return FollowersActivity.class.getName();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any views exist. onDestroy removes it.
        Db.getInstance(this).registerDbObserver(mDbObserver);
        setContentView(R.layout.activity_followers);

        // Missing extras default to 0, which makes the tab titles fall back to the plain labels.
        mNumFollowers = getIntent().getIntExtra(EXTRA_NUM_FOLLOWERS, 0);
        mNumFollowing = getIntent().getIntExtra(EXTRA_NUM_FOLLOWING, 0);
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        String username = getIntent().getStringExtra(EXTRA_USERNAME);
        User currentUser = SessionManager.getInstance(this).getCurrentUser();
        // When the signed-in user is viewing their own list, the title uses the variant string.
        // When no one is signed in, the other title is used.
        if(currentUser != null && currentUser.getId().equals(mUserId))
        {
            setTitle(getString(R.string.followers_title_auth, username));
        }
        else
        {
            setTitle(getString(R.string.followers_title, username));
        }

        // With no tab extra, the activity opens on the followers tab.
        int defaultTab = getIntent().getIntExtra(EXTRA_DEFAULT_TAB, TAB_FOLLOWERS);

        //noinspection ConstantConditions
        mTabContent = (ViewPager) findViewById(R.id.tab_content);
        // The pager gets its adapter before the tab bar is attached to it below.
        mTabContent.setAdapter(mTabAdapter);
        mTabBar = (SlidingTabLayoutEx) findViewById(R.id.tab_bar);
        //noinspection ConstantConditions
        mTabBar.setViewPager(mTabContent);
        mTabContent.setCurrentItem(defaultTab);
        // If the intent had no user id, this call returns without doing anything.
        mDbObserver.onInsert(mUserId); // Refreshes the follower and following counts from the database
    }

    /**
     * Pages are built anew each time the pager asks for one. Nothing is cached, so a page that is
     * destroyed and rebuilt starts its paged loading from the beginning.
     */
    private final PagerAdapter mTabAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Following, Followers
            return 2;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final FollowersActivity context = FollowersActivity.this;
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            final UserAdapter adapter = new UserAdapter(FollowersActivity.this);
            // The page position picks the tab, so page 0 requests followers and page 1 requests
            // followed users.
            recyclerView.setAdapter(new PagedAdapter(context, adapter, new UserFollowTabbedPageAdapter(FollowersActivity.this, position, adapter)));
            container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
                              ViewGroup.LayoutParams.MATCH_PARENT);
            return recyclerView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Removes the view that instantiateItem added, which is also the object it returned.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Any position other than the two tabs gets an empty title.
            String title = "";
            switch(position)
            {
                case TAB_FOLLOWERS:
                    // With 3 followers, the plural string for 3 is chosen and formatted with 3.
                    // With 0, the plain "followers" label is used instead.
                    title = mNumFollowers > 0 ? String.format(getResources().getQuantityString(R.plurals.followers_header_label, mNumFollowers), mNumFollowers) :
                            getString(R.string.followers);
                    break;
                case TAB_FOLLOWING:
                    title = mNumFollowing > 0 ? String.format(getResources().getQuantityString(R.plurals.following_header_label, mNumFollowing), mNumFollowing) :
                            getString(R.string.following);
                    break;
            }

            return title;
        }
    };

    /**
     * Supplies the page adapter with requests for its tab. The offset and limit come from the base
     * class, and the user id comes from the activity.
     */
    class UserFollowTabbedPageAdapter extends UserPageAdapter
    {
        private final int mTab;

        public UserFollowTabbedPageAdapter(final Context context, final int tab, final UserAdapter adapter)
        {
            super(context, adapter);

            mTab = tab;
        }

        @Override
        public UsersRequest getUsersRequest(final Response.Listener<List<User>> listener,
                                            final Response.ErrorListener errorListener)
        {
            // Stays null if the tab matches neither constant.
            UsersRequest request = null;

            switch(mTab)
            {
                case TAB_FOLLOWERS:
                    request = UsersRequest
                            .newFollowersRequest(FollowersActivity.this, mUserId, getOffset(), getLimit(), listener, errorListener);
                    break;
                case TAB_FOLLOWING:
                    request = UsersRequest
                            .newFollowingRequest(FollowersActivity.this, mUserId, getOffset(), getLimit(), listener, errorListener);
                    break;
            }

            return request;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        Db.getInstance(this).removeDbObserver(mDbObserver);
    }
}
