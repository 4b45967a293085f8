package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixlezo.mobile.android.model.Config;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellUtils;

/**
 * Decides from the remote config whether this version of the app must (HARD) or may (SOFT) be
 * updated, and opens the store for it.
 */
public class UpdateUtils {

    public enum UpdateType {
        NONE,
        SOFT,
        HARD
    }

    private UpdateUtils() {}

    /**
     * HARD when the app's version is below the config's hard update version, SOFT when it is below
     * the config's soft update version, NONE otherwise (also without a config, or for versions the
     * config doesn't give).
     */
    public static UpdateType getUpdateType(Context context, Config config) {
        UpdateType type = UpdateType.NONE;
        if (config != null) {
            String appVersion = getAppVersion(context);
            if (config.mHardUpdateVersion != null && compareVersions(appVersion, config.mHardUpdateVersion) < 0) {
                type = UpdateType.HARD;
            } else if (config.mSoftUpdateVersion != null && compareVersions(appVersion, config.mSoftUpdateVersion) < 0) {
                type = UpdateType.SOFT;
            }
        }
        return type;
    }

    /**
     * Opens the app's store page; a toast tells when nothing can open it.
     */
    public static void goToPlayStore(Context context) {
        ReviewUpsellUtils.showStore(context);
    }

    /**
     * The installed version name (for example "3.7.3").
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogEx.e("Own package not found", e);
            return null;
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "3.10" is above "3.9" and "3.7" equals
     * "3.7.0". A part that is no number counts as 0; a null version is below every other.
     */
    static int compareVersions(String version1, String version2) {
        if (version1 == null || version2 == null) {
            return version1 == null ? (version2 == null ? 0 : -1) : 1;
        }
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? parseVersionPart(parts1[i]) : 0;
            int part2 = i < parts2.length ? parseVersionPart(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
