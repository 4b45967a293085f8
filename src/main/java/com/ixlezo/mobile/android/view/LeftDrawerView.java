/*
 * A navigation drawer view that shows the signed-in user's name, avatar and postcard, or a sign-in
 * button when no user is cached. It also shows badges for unread news and pending offline package
 * updates, and forwards clicks on its buttons to a callback. While attached to a window it listens
 * to local broadcasts, network status and the offline updates store through small helper
 * listeners, and each of them calls back into one of the drawer's refresh methods. onFinishInflate
 * must run before updateUserData or updateOfflineUpdateCount, because it looks up the child views
 * those methods use. The host calls onResume to refresh everything at once and setListener to
 * receive clicks as DrawerAction values.
 */
package com.ixlezo.mobile.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.OfflinePackageUpdatesStore;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.HashMap;
import java.util.Map;

public class LeftDrawerView extends FrameLayout implements View.OnClickListener {

    /**
     * Tabs that setActiveTab can mark as selected; EXPLORE has no button in mTabs, so marking it
     * does nothing.
     */
    public enum Tab {
        EXPLORE,
        FRIEND_FINDER,
        NOTIFICATIONS,
        PROFILE,
        MAP,
        OFFLINE
    }

    /**
     * Drawer selections, and the drawer asking its host to show or hide the update bubble.
     */
    public enum DrawerAction {
        ViewMap,
        ViewOfflineManager,
        CreateMap,
        ViewStream,
        ViewProfile,
        ViewFriendFinder,
        ViewSettings,
        JoinBeta,
        ViewHelp,
        Signin,
        ShowUpdateBubble,
        HideUpdateBubble
    }

    public interface Listener {
        void onAction(DrawerAction action);
    }

    private Button mLoginButton;
    private TextView mNameLabel;
    private SmartImageView mUserAvatar;
    /**
     * Package-private so PostcardLoadListener can put the loaded postcard image on it.
     */
    SmartImageView mUserPostcard;

    /**
     * One receiver serves both broadcast actions registered in onAttachedToWindow, and each
     * broadcast makes the drawer reload the user header.
     */
    private final BroadcastReceiver mBroadcastReceiver = new UserDataReceiver(this);

    /**
     * onClick forwards to this, so clicks are dropped while it is null.
     */
    private View.OnClickListener mOnItemClickListener;
    private Listener mListener;
    private TextView mUnreadCountText;
    private TextView mOfflineUpdatesText;
    /**
     * Filled in onFinishInflate and read by setActiveTab.
     */
    private Map<Tab, Button> mTabs;
    /**
     * The helper listeners are kept in fields so the same instances passed to add on attach are
     * passed to remove on detach.
     */
    private NetworkConnectivity.Listener mNetworkListener = new NetworkStatusListener(this);
    private Store.OnChangeListener mPackageUpdatesListener = new OfflineUpdatesListener(this);

    public LeftDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftDrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LeftDrawerView(Context context)
    {
        super(context);
    }

    private void setDefaultPostcard() {
        mUserPostcard.setImageDrawable(
                GraphicsUtils.getSelectableDrawable(getContext(), R.drawable.postcard_default));
    }

    private void setSelectableItemBackground(View view) {
        GraphicsUtils.setSelectableItemBackground(view);
    }

    /**
     * Counts the pending offline package updates in the store, tells the listener to show or hide
     * the update bubble, then shows or hides the badge. For example, a count of 3 picks the plural
     * string for 3 and formats 3 into it, while 0 hides the badge and sends HideUpdateBubble.
     */
    final void updateOfflineUpdateCount() {
        int count = OfflinePackageUpdatesStore.getInstance().get().size();
        // The host's update bubble follows the badge.
        if (mListener != null) {
            mListener.onAction(count == 0 ? DrawerAction.HideUpdateBubble : DrawerAction.ShowUpdateBubble);
        }
        if (count == 0) {
            mOfflineUpdatesText.setVisibility(View.GONE);
        } else {
            mOfflineUpdatesText.setVisibility(View.VISIBLE);

            String formatRes = getContext().getResources().getQuantityText(R.plurals.left_drawer_offline_count, count).toString();
            mOfflineUpdatesText.setText(String.format(formatRes, count));
        }
    }

    /**
     * Rebuilds the header from the cached auth user. When someone is signed in, it shows their
     * name, the news badge, and the postcard and avatar loaded by URL; when no one is, it shows
     * the login button and clears the postcard.
     */
    final void updateUserData() {
        User authUser = SessionManager.getInstance(getContext()).getCachedAuthUser();

        // placeholder image
        mUserAvatar.setImageResource(R.drawable.profile_default_small);

        // Both branches start from the placeholder avatar set above, so signing out does not leave
        // the previous user's picture.
        if (authUser != null) {
            int newsCount = SessionManager.getInstance(getContext()).getNewsCount();
            // Only a positive count shows the badge; zero or less hides it.
            if (newsCount > 0) {
                mUnreadCountText.setVisibility(View.VISIBLE);
                mUnreadCountText.setText(getContext().getString(R.string.left_drawer_notifications_count, newsCount));
            } else {
                mUnreadCountText.setVisibility(View.GONE);
            }

            // Stops loads started by an earlier call before new URLs are set on the same views.
            mUserAvatar.cancelImageLoading();
            mUserPostcard.cancelImageLoading();

            mLoginButton.setVisibility(View.GONE);
            mNameLabel.setVisibility(View.VISIBLE);
            mNameLabel.setText(authUser.getName());

            // The size passed is the view's measured size, which is 0 by 0 before the view has
            // been measured.
            String postcardUrl = authUser.getPostcardUrlForSize(mUserPostcard.getMeasuredWidth(), mUserPostcard.getMeasuredHeight());

            // A null or empty URL falls back to the bundled default postcard; a loaded bitmap
            // arrives later through PostcardLoadListener.
            if (!TextUtils.isEmpty(postcardUrl)) {
                ImageLoader.ImageListener listener = new PostcardLoadListener(this);

                mUserPostcard.setImageUrl(postcardUrl, listener, true);
            } else {
                setDefaultPostcard();
            }

            // The avatar is requested square at the dimension's pixel size, so a dimension
            // resolving to 96 px asks for 96 by 96; with no URL the placeholder stays.
            int avatarSize = getResources().getDimensionPixelSize(R.dimen.left_drawer_user_avatar);
            String avatarUrl = authUser.getAvatarUrlForSize(avatarSize, avatarSize);
            if (!TextUtils.isEmpty(avatarUrl)) {
                mUserAvatar.setImageUrl(avatarUrl, true, "circle");
            }
        } else {
            mLoginButton.setVisibility(View.VISIBLE);
            mNameLabel.setVisibility(View.GONE);
            mUnreadCountText.setVisibility(View.GONE);
            // Signed out, the postcard is cleared rather than set to the default image.
            mUserPostcard.setImageBitmap(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The same receiver is registered under two filters, and the single unregisterReceiver
        // call on detach removes both.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mBroadcastReceiver, new IntentFilter(SessionManager.ACTION_AUTHENTICATED_USER_CHANGED));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mBroadcastReceiver, new IntentFilter("intent_newsCountUpdate"));
        OfflinePackageUpdatesStore.getInstance().addOnChangeListener(mPackageUpdatesListener);
        NetworkConnectivity.getInstance().addListener(mNetworkListener);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(v);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        lbm.unregisterReceiver(mBroadcastReceiver);
        // Removes the same listener instances added in onAttachedToWindow.
        NetworkConnectivity.getInstance().removeListener(mNetworkListener);
        OfflinePackageUpdatesStore.getInstance().removeOnChangeListener(mPackageUpdatesListener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain every id looked up here; a missing one yields null, and the call
        // on it throws.
        Button home = (Button) findViewById(R.id.nav_home);

        home.setOnClickListener(this);
        setSelectableItemBackground(home);

        Button friendFinder = (Button) findViewById(R.id.nav_friendfinder);
        friendFinder.setOnClickListener(this);
        setSelectableItemBackground(friendFinder);

        Button notifications = (Button) findViewById(R.id.nav_notifications);
        notifications.setOnClickListener(this);
        setSelectableItemBackground(notifications);

        Button profile = (Button) findViewById(R.id.nav_profile);
        profile.setOnClickListener(this);
        setSelectableItemBackground(profile);

        Button explore = (Button) findViewById(R.id.nav_explore);
        explore.setOnClickListener(this);
        setSelectableItemBackground(explore);

        Button trends = (Button) findViewById(R.id.nav_trends);
        trends.setOnClickListener(this);
        setSelectableItemBackground(trends);

        Button myPlace = (Button) findViewById(R.id.nav_myplace);
        myPlace.setOnClickListener(this);
        setSelectableItemBackground(myPlace);

        Button settings = (Button) findViewById(R.id.nav_settings);
        settings.setOnClickListener(this);
        setSelectableItemBackground(settings);

        Button offline = (Button) findViewById(R.id.nav_offline);
        offline.setOnClickListener(this);
        setSelectableItemBackground(offline);

        mLoginButton = (Button) findViewById(R.id.nav_login);
        mLoginButton.setOnClickListener(this);
        setSelectableItemBackground(mLoginButton);

        mNameLabel = (TextView) findViewById(R.id.nav_profile_name);

        mUserAvatar = (SmartImageView) findViewById(R.id.nav_user_avatar);
        mUserPostcard = (SmartImageView) findViewById(R.id.nav_user_postcard);

        mUnreadCountText = (TextView) findViewById(R.id.nav_profile_news_count);
        // Both badges start hidden until a refresh decides whether to show them.
        mUnreadCountText.setVisibility(View.GONE);

        mOfflineUpdatesText = (TextView) findViewById(R.id.left_drawer_offline_count);
        mOfflineUpdatesText.setVisibility(View.GONE);

        // Only five tabs map to buttons; the trends, my place, settings and login buttons are not
        // tabs.
        mTabs = new HashMap<Tab, Button>();
        mTabs.put(Tab.FRIEND_FINDER, friendFinder);
        mTabs.put(Tab.NOTIFICATIONS, notifications);
        mTabs.put(Tab.PROFILE, profile);
        mTabs.put(Tab.MAP, home);
        mTabs.put(Tab.OFFLINE, offline);
    }

    /**
     * Reads the current user, network status and update count directly instead of waiting for the
     * next broadcast or change event.
     */
    public void onResume() {
        updateUserData();
        refreshUIForNetworkStatus(NetworkConnectivity.getInstance().getCurrentStatus(getContext()));
        updateOfflineUpdateCount();
    }

    /**
     * Any status other than NONE counts as online. Offline, the four buttons below are disabled
     * and drawn at 30% opacity, while the other buttons stay enabled.
     */
    public void refreshUIForNetworkStatus(int status) {
        boolean showAsOnline = status != NetworkConnectivity.NETWORK_STATUS_NONE;

        View[] onlineViews = {
            findViewById(R.id.nav_explore),
            findViewById(R.id.nav_friendfinder),
            findViewById(R.id.nav_notifications),
            findViewById(R.id.nav_profile)
        };

        for (View view : onlineViews) {
            view.setEnabled(showAsOnline);
            view.setAlpha(showAsOnline ? 1f : 0.3f);
        }
    }

    /**
     * Only selects and never clears other tabs, so two calls with different tabs leave both
     * selected; unmapped tabs are ignored.
     */
    public void setActiveTab(Tab tab) {
        if (mTabs.get(tab) != null) {
            mTabs.get(tab).setSelected(true);
        }
    }

    public void setOnItemClickListener(View.OnClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * Turns the clicks on the drawer's buttons into actions for the listener.
     */
    public void setListener(Listener listener) {
        mListener = listener;
        // Replaces any listener set by setOnItemClickListener. Each button id maps to one action
        // as written below, and a click on any other id does nothing.
        setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.nav_home: mListener.onAction(DrawerAction.ViewMap); break;
                    case R.id.nav_friendfinder: mListener.onAction(DrawerAction.ViewFriendFinder); break;
                    case R.id.nav_notifications: mListener.onAction(DrawerAction.ViewStream); break;
                    case R.id.nav_profile: mListener.onAction(DrawerAction.ViewProfile); break;
                    case R.id.nav_explore: mListener.onAction(DrawerAction.JoinBeta); break;
                    case R.id.nav_trends: mListener.onAction(DrawerAction.ViewHelp); break;
                    case R.id.nav_myplace: mListener.onAction(DrawerAction.CreateMap); break;
                    case R.id.nav_settings: mListener.onAction(DrawerAction.ViewSettings); break;
                    case R.id.nav_offline: mListener.onAction(DrawerAction.ViewOfflineManager); break;
                    case R.id.nav_login: mListener.onAction(DrawerAction.Signin); break;
                }
            }
        });
    }
}
