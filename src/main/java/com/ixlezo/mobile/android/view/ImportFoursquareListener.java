/*
 * Handles the import fragment's callbacks for ImportFoursquareActivity. Authentication errors only
 * show a toast and leave the screen open. Lookup and post errors show a dialog whose dismiss
 * listener ends the activity as cancelled. A successful post clears the import-card preference,
 * logs an analytics event and shows a dialog whose dismissal ends the activity with RESULT_OK.
 * Every exit goes through activity.wrapUp, which is reached through the package-visible activity
 * field.
 */
package com.ixlezo.mobile.android.view;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;

class ImportFoursquareListener implements ImportFoursquareFragment.Listener {
    final ImportFoursquareActivity activity;

    ImportFoursquareListener(ImportFoursquareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticationError(Throwable e) {
        // Only a toast is shown; wrapUp is not called here, so the activity stays open.
        Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFoursquareError(VolleyError error) {
        // The OK button has no handler of its own. Dismissal by OK, back or an outside touch all
        // reach wrapUp with RESULT_CANCELED.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_foursquare_error)
                .setMessage(R.string.msg_error_foursquare)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new FoursquareErrorDismissListener(this)).show();
    }

    @Override
    public void onImportPosted() {
        //Set the shared preference so we don't show the import card next time
        SharedPreferences prefs = SharedPrefUtils.getConfigSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        // apply commits in memory at once and writes to disk in the background, so the flag is set
        // before the dialog appears.
        SharedPrefUtils.putBoolean(editor, Pref.SHOW_IMPORT_FOURSQUARE_CARD, false).apply();

        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_foursquare_submit)
                .setMessage(R.string.msg_foursquare_submit)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new ImportPostedDismissListener(this)).show();

        AnalyticsManager.trackEvent(activity, "foursquare-import", "foursquare-import-submit");
    }

    @Override
    public void onPostError(VolleyError error) {
        // Dismissing this error dialog also ends the activity with RESULT_CANCELED.
        VolleyErrorDialog.showErrorDialog(activity, error, new PostErrorDismissListener(this));
    }
}
