/*
 * Shows a download button for the region on screen only while the presenter is enabled, the region
 * has a non-empty offline package id and that package is not installed, and opens the package
 * detail screen on tap. setRegion, setEnabled and each change of the shared installed-packages
 * store all rerun bind, which animates the button in or out. onCreate must come first because bind
 * uses the button, and onDestroy drops the store subscription.
 */
package com.ixlezo.mobile.android.view.main;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.OfflinePackageInstalledStore;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.view.offline.OfflinePackageDetailActivity;

/**
 * Region download presenter
 */
public class RegionDownloadPresenter implements View.OnClickListener, Store.OnChangeListener {

    private View mDownloadRegionButton;
    private Region mShownRegion = null;
    private boolean mEnabled = true;
    private long mAnimationDuration = 300;
    /**
     * Starts true, so the first bind that computes false shrinks the button, while one that
     * computes true leaves it at its layout scale.
     */
    private boolean mShown = true;

    @Override
    public void onClick(View v) {
        // Checks mShown as well, so a tap while the button is hidden or shrinking does nothing.
        if (mShown && mShownRegion != null && !StringUtils.isEmpty(mShownRegion.offlinePackageId)) {
            AnalyticsManager.trackEvent(v.getContext(), "map", "map-download");
            v.getContext().startActivity(OfflinePackageDetailActivity.getIntent(v.getContext(), mShownRegion.offlinePackageId));
        }
    }

    public void onCreate(View downloadRegionButton) {
        mDownloadRegionButton = downloadRegionButton;
        mDownloadRegionButton.setOnClickListener(this);
        // Replaces the 300 ms default with the platform short animation time.
        mAnimationDuration = mDownloadRegionButton.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The bind below uses whatever the store holds now; the listener registered next rebinds
        // once the requested list arrives.
        if (OfflinePackageInstalledStore.getInstance().idle()) {
            OfflineActionCreator.requestInstalledPackages();
        }
        OfflinePackageInstalledStore.getInstance().addOnChangeListener(this);
        bind();
    }

    public void onDestroy() {
        OfflinePackageInstalledStore.getInstance().removeOnChangeListener(this);
    }

    @Override
    public void onChange() {
        bind();
    }

    public void setRegion(Region region) {
        mShownRegion = region;
        bind();
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
        bind();
    }

    private void bind() {
        boolean show = mEnabled &&
                mShownRegion != null &&
                !StringUtils.isEmpty(mShownRegion.offlinePackageId) &&
                OfflinePackageInstalledStore.getInstance().installedPackage(mShownRegion.offlinePackageId) == null;
        // Acts only on a change of state, so repeated store notifications do not restart the
        // animation.
        if (mShown != show) {
            mShown = show;
            mDownloadRegionButton.setEnabled(mShown);
            mDownloadRegionButton.setClickable(mShown);
            // Grows with deceleration and shrinks with acceleration over the same duration.
            if (show) {
                mDownloadRegionButton.animate().scaleX(1).scaleY(1)
                                .setDuration(mAnimationDuration)
                                .setInterpolator(new DecelerateInterpolator(1f))
                                .start();
            } else {
                mDownloadRegionButton.animate().scaleX(0).scaleY(0)
                        .setDuration(mAnimationDuration)
                        .setInterpolator(new AccelerateInterpolator(1f))
                        .start();
            }
        }
    }
}
