/*
 * Hosts MainFragment as the map screen and routes outside events into it or to other activities.
 * On the first online launch of the process it counts sessions without a signed-in user and offers
 * registration on chosen counts. Config from cached preferences or a loaded-config broadcast
 * decides whether a hard or soft update screen appears. Intents from launch, onNewIntent or
 * activity results are stored in mReceivedIntent and turned into deep links only in onResume.
 * Between onStart and onStop it listens for config broadcasts and offline package store changes,
 * prompting when an installed package is below the required version.
 */
package com.ixlezo.mobile.android.view.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.IxlezoApplication;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.OfflinePackageUpdatesStore;
import com.ixlezo.mobile.android.model.Config;
import com.ixlezo.mobile.android.notifications.DeepLink;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.util.UpdateUtils;
import com.ixlezo.mobile.android.view.LeftDrawerActivity;
import com.ixlezo.mobile.android.view.LeftDrawerView;
import com.ixlezo.mobile.android.view.StreamActivity;
import com.ixlezo.mobile.android.view.contentcreation.WriteTipFragment;
import com.ixlezo.mobile.android.view.housekeeping.HardUpdateActivity;
import com.ixlezo.mobile.android.view.housekeeping.SoftUpdateDialogFragment;
import com.ixlezo.mobile.android.view.offline.OfflinePackageActivity;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellUtils;
import com.ixlezo.mobile.android.widget.DevModeToast;

import java.util.ArrayList;

public class MainActivity extends LeftDrawerActivity implements MainFragment.OnFragmentInteractionListener {
	private static final String STATE_KEY_MAIN_FRAGMENT = "main_fragment";

	public static final String EXTRA_RECEIVED_INTENT = "extra_receivedIntent";

	static final int REQUEST_CODE_LOCATION_PERMISSION = 2;
	/**
	 * Static, so the unregistered-session check runs at most once per process, not once per
	 * activity instance.
	 */
	private static boolean sHasCheckedIfUnregistered = false;
	private static boolean mShownDevModeToast = false;


	private MainFragment mMainFragment;

	/**
	 * Intent waiting to be checked for a deep link in the next onResume; null when nothing is
	 * pending.
	 */
	private Intent mReceivedIntent;

	private LocalBroadcastManager mLocalBroadcastManager;

	private final BroadcastReceiver mBroadcastReceiver = new ConfigLoadedReceiver(this);

	private Store.OnChangeListener mAvailableOfflineUpdatesListener = new OfflineUpdatesListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the engine is initialized before the base class restores
		// any fragments.
		IxlezoEngine.init(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		setFinishOnMenuClick(false);

		// On recreation the fragment manager has already restored MainFragment; reusing it here
		// keeps a second instance from being added to R.id.fragment_main.
		if (savedInstanceState != null){
			mMainFragment = (MainFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_MAIN_FRAGMENT);
		}
		if (mMainFragment == null){
			mMainFragment = new MainFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_main, mMainFragment).commit();
		}

		if (getIntent().hasExtra(EXTRA_RECEIVED_INTENT)) {
			mReceivedIntent = getIntent().getParcelableExtra(EXTRA_RECEIVED_INTENT);
		}

		if (!sHasCheckedIfUnregistered && NetworkConnectivity.getInstance().isOnline()) {
			SharedPreferences settings = SharedPrefUtils.getConfigSharedPreferences(this);

			if (SessionManager.getInstance(this).getCurrentUser() != null) {
				// A signed-in user resets the counter, so the upsell schedule starts again if the
				// user later signs out.
				SharedPrefUtils.putInt(settings.edit(), Pref.NUM_UNREGISTERED_SESSIONS, 0).apply();
			}
			else {
				int sessionCount = SharedPrefUtils.getInt(settings, Pref.NUM_UNREGISTERED_SESSIONS, 0);
				// Offer registration on selected unregistered sessions
				if (sessionCount == 3 || sessionCount == 9 || sessionCount == 15) {
					UpsellDialog.presentIfNeeded(this, getString(R.string.upsell_title_register),
							getString(R.string.upsell_body_register));
				}
				// The counter stops at 16, so once it is reached no upsell counts can come up
				// again.
				if (sessionCount < 16) {
					SharedPrefUtils.putInt(settings.edit(), Pref.NUM_UNREGISTERED_SESSIONS, sessionCount + 1).apply();
				}
			}
			sHasCheckedIfUnregistered = true;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setTrayNotificationBubbleView(findViewById(R.id.tray_notifications_bubble));
		// Only on a fresh start; after recreation the update checks and config handling are
		// skipped.
		if (savedInstanceState == null) {
			OfflineActionCreator.requestAvailableUpdates(this);
			processConfig(SharedPrefUtils.getConfig(SharedPrefUtils.getConfigSharedPreferences(this)));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, STATE_KEY_MAIN_FRAGMENT, mMainFragment);
	}

	/* package */ final void checkForRequiredOfflineUpdates() {
		ArrayList<OfflinePackage> installedPackages = OfflinePackageManager.getInstance().installedPackages();
		int requiredVersion = OfflinePackageManager.getInstance().requiredPackageVersion();
		// The break stops after the first outdated package, so one call shows at most one dialog.
		for (OfflinePackage pack : installedPackages) {
			if (pack.version < requiredVersion) {
				final Intent intent = new Intent(this, OfflinePackageActivity.class);
				new AlertDialog.Builder(this)
						.setTitle(R.string.offline_package_required_update_title)
						.setMessage(R.string.offline_package_required_update_message)
						.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(intent);
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so config broadcasts and store changes only reach
		// the activity while it is started.
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(IntentUtils.ACTION_CONFIG_LOADED));
		OfflinePackageUpdatesStore.getInstance().addOnChangeListener(mAvailableOfflineUpdatesListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mShownDevModeToast && "release".equals("development")) {
			DevModeToast.make(this).show();
		}
		mShownDevModeToast = true;
		// Without a stored intent, the launch intent is taken and then cleared with
		// setIntent(null) so a later resume does not handle the same deep link twice.
		if (mReceivedIntent == null) {
			mReceivedIntent = getIntent();
			setIntent(null);
		}

		if (mReceivedIntent != null) {
			// The intent's data URI wins; only when it has none is the application-level deep link
			// taken, and that call also resets it.
			Uri deepLinkUri = mReceivedIntent.getData();
			if (deepLinkUri != null) {
				handleDeepLink(new DeepLink(deepLinkUri));
			}
			else {
				deepLinkUri = IxlezoApplication.getAndResetUADeepLink();
				if (deepLinkUri != null) {
					handleDeepLink(new DeepLink(deepLinkUri));
				}
			}
			mReceivedIntent = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		OfflinePackageUpdatesStore.getInstance().removeOnChangeListener(mAvailableOfflineUpdatesListener);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// For request code 21512 the review upsell is considered only when the result carries
			// a WriteTipFragment marker extra.
			case 21512:
				if (data != null && data.getParcelableExtra(WriteTipFragment.RESULT_KEY_MARKER) != null)
					ReviewUpsellUtils.showUpsellDialogIfReady(this);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
		// Any result with data becomes the pending intent, and the onResume that follows checks it
		// for a deep link.
		if (data != null)
			onReceiveIntent(data);
	}

	@Override
	protected LeftDrawerView.Tab getTabId() {
		return LeftDrawerView.Tab.MAP;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mMainFragment.onOptionsItemSelected(item);
	}

	@Override
	public void onMainMenuClick() {
		onMenuClick();
	}

	/* package */ final void processConfig (Config config){
		// Broadcasts can arrive while the activity is closing, so nothing is started or shown
		// then.
		if (!isFinishing() && !isDestroyed()) {
			switch (UpdateUtils.getUpdateType(this, config)) {
				case HARD:
					// A hard update replaces this activity entirely.
					startActivity(new Intent(MainActivity.this, HardUpdateActivity.class));
					finish();
					break;
				case SOFT:
					FragmentManager fragmentManager = getSupportFragmentManager();
					// The tag lookup keeps repeated config loads from stacking several soft update
					// dialogs.
					if (fragmentManager.findFragmentByTag(SoftUpdateDialogFragment.FRAGMENT_TAG) == null) {
						SoftUpdateDialogFragment.newInstance().show(fragmentManager, SoftUpdateDialogFragment.FRAGMENT_TAG);
					}
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// MainFragment gets the first chance to consume Back; the default behavior runs only if it
		// returns false.
		if (!mMainFragment.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogEx.d("MainActivity new intent: " + ((intent == null) ? "(NULL)" : intent.getDataString()));
		// The intent is only stored; it is handled as a deep link in onResume.
		onReceiveIntent(intent);
	}

	private void onReceiveIntent(Intent intent) {
		mReceivedIntent = intent;
	}

	private void handleDeepLink(DeepLink deepLink) {
		Context context = getApplicationContext();
		Intent deepLinkIntent = null;
		// A link needs a type, and every type except LOCATION also needs an id; for example a USER
		// link without an id does nothing.
		if (    deepLink.type != null &&
				(deepLink.type == DeepLink.Object.LOCATION ||
						deepLink.id != null)) {
			switch (deepLink.type) {
				case USER:
					deepLinkIntent = IntentUtils.getUserIntent(context, deepLink.id);
					break;
				case COLLECTION:
					deepLinkIntent = IntentUtils.getCollectionIntent(context, deepLink.id);
					break;
				case BUSINESS:
					deepLinkIntent = IntentUtils.getPlaceIntent(context, deepLink.id);
					break;
				case COMMENT:
					deepLinkIntent = IntentUtils.getCommentIntent(context, deepLink.id);
					break;
				case ACTIVITY:
					deepLinkIntent = new Intent(MainActivity.this, StreamActivity.class);
					deepLinkIntent.putExtra(StreamActivity.EXTRA_SELECTED_TAB, StreamActivity.NEWS_TAB);
					break;
				case LOCATION:
					// LOCATION is handled inside MainFragment, leaves deepLinkIntent null and
					// starts no activity.
					mMainFragment.onLocationDeepLink(deepLink);
					break;
			}
			if (deepLinkIntent != null) {
				startActivity(deepLinkIntent);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CODE_LOCATION_PERMISSION:
				// A denied or empty result shows the permission-denied dialog for fine location
				// with the same request code.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				else {PermissionUtils.showPermissionDeniedDialog(this,
						getString(R.string.dialog_location_permission),
						Manifest.permission.ACCESS_FINE_LOCATION, requestCode);}
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// MainFragment sees every touch before normal dispatch, and its handling does not change
		// the returned result.
		mMainFragment.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}



}
