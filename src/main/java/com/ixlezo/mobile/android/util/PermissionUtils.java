/*
 * Tests runtime permissions and, when one is missing, requests it or points the user to the app's
 * system settings page. checkPermission both tests and requests, while alreadyHasPermission only
 * tests. The denied dialog and the snackbar both send their Settings action through
 * goToAppSettings. The dialog's Back button calls checkPermission again with the caller's request
 * code, so the activity's permission-result callback sees that same code.
 */
package com.ixlezo.mobile.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ixlezo.mobile.android.R;

public class PermissionUtils {

    /**
     * Returns true only when the permission is already granted. On false, the permission and
     * request code are passed to ActivityCompat.requestPermissions, and the outcome of that call
     * never shows in this return value.
     */
    public static boolean checkPermission(
            final Activity activity, final String permission, final int permissionRequestCode) {
        final boolean hasPermission = ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            // Only this one permission is asked for, and the answer comes later through the
            // activity's permission-result callback, matched by permissionRequestCode.
            ActivityCompat.requestPermissions(activity,
                    new String[] {permission},
                    permissionRequestCode);
        }
        return hasPermission;
    }

    /**
     * Runs the same test as checkPermission but never prompts, so any Context will do, not only an
     * Activity.
     */
    public static boolean alreadyHasPermission(final Context context, final String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Back asks for the permission again, Settings leaves for the app details screen, and OK just
     * closes the dialog.
     */
    public static void showPermissionDeniedDialog(final Activity activity,
                                                  final String message,
                                                  final String permission,
                                                  final int permissionRequestCode) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the permission was granted in the meantime this only returns true,
                        // which is ignored here; otherwise the system prompt appears again.
                        PermissionUtils.checkPermission(activity, permission, permissionRequestCode);
                    }
                })
                .setNeutralButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Go to app settings
                        PermissionUtils.goToAppSettings(activity);
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // When StringUtils.isNotEmpty rejects the message, no text is set and the dialog shows
        // only its buttons.
        if (StringUtils.isNotEmpty(message)) {
            builder.setMessage(message);
        }
        builder.create().show();
    }

    public static void showPermissionDeniedSnackbarIfNeeded(final Activity activity,
                                                            final View view,
                                                            final String message,
                                                            final String permission) {
        // Only the view and message are passed on, so the snackbar is shown on every call.
        PermissionUtils.showPermissionDeniedSnackbar(view, message);
    }

    public static void showPermissionDeniedSnackbar(final View view,
                                                    final String message) {
        // The Settings action opens the app details screen using the view's context, read when the
        // action is tapped.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.settings, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Go to app settings
                        PermissionUtils.goToAppSettings(view.getContext());
                    }
                })
                .show();

    }

    /**
     * Display the app settings for the application using an implicit intent.
     */
    static void goToAppSettings(final Context context) {
        // The data URI picks the app, so package name com.example gives "package:com.example".
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Started with startActivity, so nothing comes back to the caller when the user leaves the
        // settings screen.
        context.startActivity(intent);
    }
}
