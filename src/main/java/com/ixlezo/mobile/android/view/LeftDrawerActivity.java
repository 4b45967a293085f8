/*
 * Base activity that gives each subclass screen a left navigation drawer and turns drawer
 * selections into screen changes. After the subclass's onCreate, onPostCreate requires a
 * DrawerLayout with id drawer_layout and throws if it is absent. It inflates a LeftDrawerView into
 * the left_drawer container, sizes that container, and marks the subclass's tab as active.
 * Selections reach mDrawerListener, which builds an Intent for the chosen action, starts it, may
 * finish this activity, and then closes the drawer. onMenuClick, onBackPressed and the drawer
 * helpers use the fields set in onPostCreate, so they work only once it has run.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.view.contentcreation.CollectionEditActivity;
import com.ixlezo.mobile.android.view.detail.UserDetailActivity;
import com.ixlezo.mobile.android.view.housekeeping.AuthenticateActivity;
import com.ixlezo.mobile.android.view.main.MainActivity;
import com.ixlezo.mobile.android.view.offline.OfflinePackageActivity;
import com.ixlezo.mobile.android.view.preferences.MainPreferencesActivity;

public abstract class LeftDrawerActivity extends ToolbarActivity {

    // Request code used when opening the preferences screen
    private static final int SETTINGS_REQUEST_CODE = 52481;

    /* Members */

    private LeftDrawerView mLeftDrawer;

    DrawerLayout mDrawerLayout;
    FrameLayout mLeftDrawerContainer;
    /**
     * True by default, from onCreate, so that picking a drawer destination replaces this screen;
     * subclasses can turn it off with setFinishOnMenuClick.
     */
    boolean mFinishOnMenuClick;
    /**
     * The bubble view and its shown flag are kept apart so that a ShowUpdateBubble or
     * HideUpdateBubble action arriving before the view is supplied still takes effect when
     * setTrayNotificationBubbleView is called later.
     */
    View mTrayNotificationBubble = null;
    boolean mNotificationBubbleShown = false;

    /* Lifecycle */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onPostCreate runs, so a subclass can override it in its own onCreate
        // after calling super.
        mFinishOnMenuClick = true;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Find our drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The layout lookup runs in onPostCreate, so the subclass must already have set its
        // content view; onMenuClick, onBackPressed and setDrawerEnabled use mDrawerLayout without
        // a null check.
        if (mDrawerLayout != null) {
            // Set up drawer listener
            mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override public void onDrawerSlide(View drawerView, float slideOffset) { }
                @Override public void onDrawerStateChanged(int newState) { }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // Hides the soft keyboard each time the drawer opens fully and records an
                    // analytics event for the open.
                    CommonUtils.hideSoftKeyboard(LeftDrawerActivity.this);
                    reportDrawerOpenAnalytics();
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }
            });
        }
        else {
            throw new RuntimeException("LeftDrawerActivity must contain a DrawerLayout with id R.id.drawer_layout");
        }


        // Find our container view
        mLeftDrawerContainer = (FrameLayout) findViewById(R.id.left_drawer);

        // Inflate our left drawer view, and set the listener
        mLeftDrawer = (LeftDrawerView)getLayoutInflater().inflate(
                R.layout.fragment_left_drawer,
                mLeftDrawerContainer,
                false
        );
        mLeftDrawer.setListener(mDrawerListener);

        // Add our left drawer view to our container view
        mLeftDrawerContainer.addView(mLeftDrawer);


        // Set the width of our left drawer
        int width = (int)(4f * getResources().getDisplayMetrics().widthPixels / 5f);

        // The width computed above is four fifths of the screen, e.g. a 1080 px wide display gives
        // 864 px; the height is the full display height.
        ViewGroup.LayoutParams params = mLeftDrawerContainer.getLayoutParams();
        params.width = width;
        params.height = getResources().getDisplayMetrics().heightPixels;

        // The subclass's getTabId decides which drawer entry is shown as current.
        mLeftDrawer.setActiveTab(getTabId());
    }

    final void reportDrawerOpenAnalytics() {
        AnalyticsManager.trackEvent(this, "menu", "menutray");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the drawer view refresh its contents each time this activity comes back to the
        // foreground.
        if (mLeftDrawer != null)
            mLeftDrawer.onResume();
    }

    /* Public methods */

    protected abstract LeftDrawerView.Tab getTabId();

    /**
     * Set whether this activity should finish() when a menu action is taken.
     * @param finish Whether to finish.
     */
    protected void setFinishOnMenuClick(boolean finish) {
        mFinishOnMenuClick = finish;
    }

    /**
     * Open the left drawer.
     */
    public void onMenuClick() {
        // Opens only the drawer that holds the left drawer view.
        mDrawerLayout.openDrawer(mLeftDrawerContainer);
    }

    /**
     * Set the view that displays whether a notification is available.
     * @param bubbleView The view.
     */
    protected void setTrayNotificationBubbleView(View bubbleView) {
        mTrayNotificationBubble = bubbleView;

        if (mTrayNotificationBubble != null) {
            // Applies the bubble state recorded earlier, so the new view matches any update notice
            // already received.
            mTrayNotificationBubble.setVisibility(mNotificationBubbleShown? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes menu drawer if necessary then performs standard
     * onBackPressed.
     */
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(mLeftDrawerContainer)) {
            mDrawerLayout.closeDrawer(mLeftDrawerContainer);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Set whether the left drawer is enabled or not.
     * @param enabled Whether it is enabled.
     */
    @SuppressWarnings("unused")
    public void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else {
            // LOCKED_CLOSED keeps the drawer shut and ignores swipes until it is unlocked again.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Get the DrawerLayout of this activity.
     * @return The drawer layout.
     */
    @SuppressWarnings("unused")
    public DrawerLayout getDrawerLayout() { return mDrawerLayout; }

    public void addLeftDrawer(Toolbar toolbar, int iconResourceId) {
        // The toolbar's navigation icon becomes the drawer button, and a tap on it goes to
        // onMenuClick.
        toolbar.setNavigationIcon(iconResourceId);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the settings screen refreshes the drawer whatever the result code was,
        // since settings may change what it shows.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            mLeftDrawer.onResume();
        }
    }

    // Listen for drawer selections and open the appropriate activity
    private final LeftDrawerView.Listener mDrawerListener = new LeftDrawerView.Listener() {
        @Override
        public void onAction(LeftDrawerView.DrawerAction action) {
            // A null intent means nothing is launched, and a request code of -1 means
            // startActivity is used rather than startActivityForResult.
            Intent intent = null;
            int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
            int requestCode = -1;
            Context context = LeftDrawerActivity.this;
            switch (action) {
                case ViewMap:
                    intent = new Intent(LeftDrawerActivity.this, MainActivity.class);
                    // The map screen also clears every activity above an existing MainActivity, so
                    // the drawer returns to it instead of stacking a new copy.
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    break;
                case ViewOfflineManager:
                    intent = OfflinePackageActivity.getIntent(context);
                    break;
                case CreateMap:
                    intent = CollectionEditActivity.getIntent(context, null, false, true);
                    break;
                case ViewStream:
                    // When the upsell dialog is shown, presentIfNeeded returns true, the intent
                    // stays null and only the drawer closes.
                    if (!UpsellDialog.presentIfNeeded(LeftDrawerActivity.this,
                            getString(R.string.logged_out_upsell_title_stream),
                            getString(R.string.logged_out_upsell_subtitle_stream))) {
                        intent = new Intent(LeftDrawerActivity.this,
                                StreamActivity.class);
                        // Pending news opens the news tab and clears the count, so a second
                        // open lands on the default tab.
                        if (SessionManager.getInstance(LeftDrawerActivity.this).getNewsCount() > 0) {
                            intent.putExtra(StreamActivity.EXTRA_SELECTED_TAB, StreamActivity.NEWS_TAB);
                            SessionManager.getInstance(LeftDrawerActivity.this).resetNewsCount();
                        }
                    }
                    break;
                case ViewProfile:
                    // The profile opens only when online; offline, nothing is launched.
                    if (NetworkConnectivity.getInstance().isOnline()) {
                        User user = SessionManager.getInstance(LeftDrawerActivity.this)
                                .getCurrentUserOrDefault();
                        // A null user leaves the user id extra null.
                        String userId = null;
                        if (user != null) {
                            userId = user.getId();
                        }
                        intent = new Intent(LeftDrawerActivity.this,
                                UserDetailActivity.class);
                        intent.putExtra(UserDetailActivity.EXTRA_USER_ID, userId);
                        // Asks the profile screen to show its own left drawer.
                        intent.putExtra(UserDetailActivity.ARG_SHOW_LEFT_DRAWER, true);
                    }
                    break;
                case ViewFriendFinder:
                    if (!UpsellDialog.presentIfNeeded(LeftDrawerActivity.this,
                            getString(R.string.logged_out_upsell_title_friends),
                            getString(R.string.logged_out_upsell_subtitle_friends))) {
                        intent = new Intent(LeftDrawerActivity.this,
                                FriendFinderActivity.class);
                    }
                    break;
                case ViewSettings:
                    if (NetworkConnectivity.getInstance().isOnline()) {
                        intent = new Intent(LeftDrawerActivity.this,
                                MainPreferencesActivity.class);
                        // The request code routes the return through onActivityResult so the
                        // drawer can refresh.
                        requestCode = SETTINGS_REQUEST_CODE;
                    }
                    break;
                case JoinBeta:
                    // An implicit view intent has no component, so the launch check below always
                    // lets it through.
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(context.getString(R.string.beta_optin_url)));
                    break;
                case ViewHelp:
                    // Help shows a bottom sheet in place and builds no intent.
                    CommonUtils.showFeedbackBottomSheet(context);
                    break;
                case Signin:
                    intent = new Intent(LeftDrawerActivity.this, AuthenticateActivity.class);
                    break;
                case ShowUpdateBubble:
                    // The flag is recorded even when no bubble view is set yet.
                    mNotificationBubbleShown = true;
                    if (mTrayNotificationBubble != null) {
                        mTrayNotificationBubble.setVisibility(View.VISIBLE);
                    }
                    break;
                case HideUpdateBubble:
                    mNotificationBubbleShown = false;
                    if (mTrayNotificationBubble != null) {
                        mTrayNotificationBubble.setVisibility(View.GONE);
                    }
            }

            // Did the user actually select something new?
            if (intent != null &&
                    (intent.getComponent() == null ||
                            !intent.getComponent().getClassName()
                                    .equals(context.getClass().getName()) ||
                            (intent.getComponent() != null && intent.getComponent().getClassName()
                                    .equals(UserDetailActivity.class.getName())))) {
                // Launches when the intent has no component, targets a class other than this
                // activity, or targets UserDetailActivity even from itself. For example, choosing
                // ViewMap while in MainActivity launches nothing and just closes the drawer.
                intent.setFlags(flags);

                // Only the settings action sets a request code of zero or more.
                if (requestCode >= 0) {
                    startActivityForResult(intent, requestCode);
                }
                else {
                    startActivity(intent);
                }

                if (mFinishOnMenuClick) {
                    // The profile screen never finishes this activity, so this activity stays in
                    // the back stack beneath it.
                    if (intent.getComponent() == null ||
                            !intent.getComponent().getClassName()
                                    .equals(UserDetailActivity.class.getName())) {
                        finish();
                    }
                }
            }

            // The drawer closes after every action, including ones that launched nothing.
            mDrawerLayout.closeDrawer(mLeftDrawerContainer);
        }
    };

}
