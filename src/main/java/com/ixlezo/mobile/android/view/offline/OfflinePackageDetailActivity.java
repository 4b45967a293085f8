package com.ixlezo.mobile.android.view.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.store.OfflinePackageDataStore;
import com.ixlezo.mobile.android.flux.store.OfflinePackageInstalledStore;
import com.ixlezo.mobile.android.flux.store.OfflinePackageUpdatesStore;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.holder.OfflinePackageViewHolder;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.view.data.OfflinePackageDataFragment;

import java.util.Locale;

/**
 * One offline package. A package that is not on the phone can be downloaded; an installed one can
 * be updated (when the updates store has a newer one), opened on the map or deleted. A package
 * given only by its id is read from the installed store, or else fetched through the remote store.
 */
public class OfflinePackageDetailActivity extends ToolbarActivity implements OfflinePackageDataFragment.Listener {

    private static final String INTENT_EXTRA_PACKAGE = "package";
    private static final String INTENT_EXTRA_PACKAGE_ID = "package_id";

    private static final int REQUEST_CODE_DOWNLOAD = 1;

    /**
     * The zoom the map opens at, the same as the download notification's.
     */
    private static final float OPEN_ZOOM = 13f;

    @Bind(R.id.progress_bar) View mProgressBar;
    @Bind(R.id.empty_state) View mEmptyState;
    @Bind(R.id.content_container) View mContentContainer;
    @Bind(R.id.title) TextView mTitleView;
    @Bind(R.id.subtitle) TextView mSubtitleView;
    @Bind(R.id.package_size) TextView mSizeView;
    @Bind(R.id.download_button) View mDownloadButton;
    @Bind(R.id.update_button) View mUpdateButton;
    @Bind(R.id.open_button) View mOpenButton;
    @Bind(R.id.delete_button) View mDeleteButton;

    String mPackageId;
    /**
     * The package as given by the caller, or the last installed copy once it is deleted, so it can
     * be downloaded again.
     */
    OfflinePackage mPackage;
    private OfflinePackageDataFragment mDataFragment;

    public static Intent getIntent(Context context, String packageId) {
        Intent intent = new Intent(context, OfflinePackageDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_PACKAGE_ID, packageId);
        return intent;
    }

    public static Intent getIntent(Context context, OfflinePackage pkg) {
        Intent intent = new Intent(context, OfflinePackageDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_PACKAGE, pkg);
        return intent;
    }

    /**
     * Decimal megabytes, as the download screen shows them: 12,500,000 bytes gives "12.5 MB".
     */
    private static String sizeString(int bytes) {
        return String.format(Locale.US, "%.01f MB", bytes / 1000000f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_package_detail);
        ButterKnife.bind(this);

        mPackage = getIntent().getParcelableExtra(INTENT_EXTRA_PACKAGE);
        mPackageId = mPackage != null ? mPackage.packageId : getIntent().getStringExtra(INTENT_EXTRA_PACKAGE_ID);

        // The retained data fragment keeps the remote store, and a fetch in flight, across
        // recreation.
        mDataFragment = (OfflinePackageDataFragment) getSupportFragmentManager().findFragmentByTag(OfflinePackageDataFragment.FRAGMENT_TAG);
        if (mDataFragment == null) {
            mDataFragment = OfflinePackageDataFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(mDataFragment, OfflinePackageDataFragment.FRAGMENT_TAG)
                    .commit();
        }
        mDataFragment.setListener(this);

        if (savedInstanceState == null) {
            AnalyticsManager.trackEvent(this, "citypackage", "citypackage", mPackageId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (OfflinePackageInstalledStore.getInstance().idle()) {
            OfflineActionCreator.requestInstalledPackages();
        }
        // The data fragment was added in onCreate and has registered its store by now.
        requestPackageIfNeeded();
        bind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DOWNLOAD) {
            // A completed download has already reached the installed store.
            bind();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDataChanged() {
        bind();
    }

    /**
     * Fetches the package by id only when it is neither given, installed, fetched, being fetched
     * nor failed.
     */
    private void requestPackageIfNeeded() {
        OfflinePackageDataStore store = mDataFragment.dataStore();
        if (mPackage == null && store != null
                && OfflinePackageInstalledStore.getInstance().installedPackage(mPackageId) == null
                && store.remotePackage(mPackageId) == null
                && !store.isRequestingRemotePackage(mPackageId)
                && !store.getRemoteStore().hasFailed(mPackageId)) {
            OfflineActionCreator.requestRemotePackage(mPackageId);
        }
    }

    /**
     * The package to download: the one given or fetched.
     */
    private OfflinePackage availablePackage() {
        if (mPackage != null) {
            return mPackage;
        }
        OfflinePackageDataStore store = mDataFragment.dataStore();
        return store != null ? store.remotePackage(mPackageId) : null;
    }

    /**
     * The newer version of this package, when the updates store has one.
     */
    private OfflinePackage updatePackage() {
        for (OfflinePackage op : OfflinePackageUpdatesStore.getInstance().get()) {
            if (op.packageId.equals(mPackageId)) {
                return op;
            }
        }
        return null;
    }

    final void bind() {
        OfflinePackage installed = OfflinePackageInstalledStore.getInstance().installedPackage(mPackageId);
        OfflinePackage pkg = installed != null ? installed : availablePackage();

        if (pkg == null) {
            OfflinePackageDataStore store = mDataFragment.dataStore();
            boolean requesting = store != null && store.isRequestingRemotePackage(mPackageId);
            mProgressBar.setVisibility(requesting ? View.VISIBLE : View.GONE);
            mEmptyState.setVisibility(requesting ? View.GONE : View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
            return;
        }

        mProgressBar.setVisibility(View.GONE);
        mEmptyState.setVisibility(View.GONE);
        mContentContainer.setVisibility(View.VISIBLE);

        setTitle(pkg.name);
        mTitleView.setText(pkg.name);
        mSubtitleView.setText(OfflinePackageViewHolder.subtitle(pkg));
        mSizeView.setText(getString(R.string.offline_package_download_size, sizeString(pkg.downloadSize)));

        boolean isInstalled = installed != null;
        mDownloadButton.setVisibility(isInstalled ? View.GONE : View.VISIBLE);
        mUpdateButton.setVisibility(isInstalled && updatePackage() != null ? View.VISIBLE : View.GONE);
        // The map is opened at the package's centre, which needs its bounds.
        mOpenButton.setVisibility(isInstalled && installed.bounds != null ? View.VISIBLE : View.GONE);
        mDeleteButton.setVisibility(isInstalled ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.download_button)
    void onDownloadClick(View v) {
        OfflinePackage pkg = availablePackage();
        if (pkg != null) {
            AnalyticsManager.trackEvent(this, "citypackage", "citypackage-download", pkg.name);
            startActivityForResult(OfflinePackageDownloadActivity.getIntent(this, pkg), REQUEST_CODE_DOWNLOAD);
        }
    }

    @OnClick(R.id.update_button)
    void onUpdateClick(View v) {
        OfflinePackage pkg = updatePackage();
        if (pkg != null) {
            AnalyticsManager.trackEvent(this, "citypackage", "citypackage-update", pkg.name);
            startActivityForResult(OfflinePackageDownloadActivity.getIntent(this, pkg), REQUEST_CODE_DOWNLOAD);
        }
    }

    @OnClick(R.id.open_button)
    void onOpenClick(View v) {
        OfflinePackage pkg = OfflinePackageInstalledStore.getInstance().installedPackage(mPackageId);
        if (pkg != null && pkg.bounds != null) {
            AnalyticsManager.trackEvent(this, "citypackage", "citypackage-open", pkg.name);
            startActivity(IntentUtils.getLocationIntent(pkg.bounds.getCenter(), OPEN_ZOOM));
        }
    }

    @OnClick(R.id.delete_button)
    void onDeleteClick(View v) {
        final OfflinePackage pkg = OfflinePackageInstalledStore.getInstance().installedPackage(mPackageId);
        if (pkg != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.are_you_sure)
                    .setMessage(R.string.offline_package_delete_confirm_message)
                    .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsManager.trackEvent(OfflinePackageDetailActivity.this, "citypackage", "citypackage-remove", pkg.name);
                            // Kept so the screen can still show the package, and download it again,
                            // once it is gone from the installed store.
                            mPackage = pkg;
                            OfflineActionCreator.deletePackage(pkg);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }
}
