/*
 * Hosts the import fragment declared in the layout and turns its outcomes into an activity result.
 * onCreate finds the fragment and installs a listener. Some listener callbacks show a message
 * whose dismissal calls wrapUp with a success or cancel code, while an authentication error only
 * shows a toast and leaves the screen open. wrapUp sets the result before finishing so the caller
 * receives it. Activity results are forwarded to the fragment.
 */
package com.ixlezo.mobile.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;

public class ImportFoursquareActivity extends ToolbarActivity {

    private ImportFoursquareFragment mFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foursquare_import);
        // The fragment comes from the layout, so it exists once setContentView has run and the
        // listener can be set at once.
        mFragment = (ImportFoursquareFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_foursquare_import);
        mFragment.setListener(mFragmentListener);
    }

    /**
     * Sets the result before calling finish so the launching activity receives this code.
     */
    final void wrapUp(int resultCode)
    {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always reports a cancellation.
        wrapUp(RESULT_CANCELED);
    }

    private final ImportFoursquareFragment.Listener mFragmentListener = new ImportFoursquareFragment.Listener() {
        // Hides the import card for the future, shows a pending notice whose dismissal reports
        // success, and records the analytics event straight away without waiting for the dialog.
        @Override
        public void onImportPosted()
        {
            SharedPreferences sharedPreferences = SharedPrefUtils.getConfigSharedPreferences(ImportFoursquareActivity.this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // apply writes the preference asynchronously, so the dialog is not delayed by storage.
            SharedPrefUtils.putBoolean(editor, Pref.SHOW_IMPORT_FOURSQUARE_CARD, false).apply();

            // Show import pending dialog
            new AlertDialog
                .Builder(ImportFoursquareActivity.this)
                .setTitle(R.string.foursquare_importing_title)
                .setMessage(R.string.foursquare_import_pending)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        // Runs however the dialog is closed, whether by the OK button or by
                        // dismissing it another way.
                        wrapUp(RESULT_OK);
                    }
                })
                .show();

            // Fire off analytics event
            AnalyticsManager.trackEvent(ImportFoursquareActivity.this, "foursquare-import", "foursquare-import-submit");
        }

        @Override
        public void onAuthenticationError(final Throwable throwable)
        {
            // Only a toast is shown. No result is set and the activity stays open.
            Toast.makeText(ImportFoursquareActivity.this,
                           throwable.getLocalizedMessage(),
                           Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFoursquareError(final VolleyError error)
        {
            // An error from the remote service ends the screen with a cancel code once the user
            // dismisses the message.
            new AlertDialog
                .Builder(ImportFoursquareActivity.this)
                .setTitle(R.string.oops)
                .setMessage(R.string.foursquare_import_error)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        wrapUp(RESULT_CANCELED);
                    }
                }).show();
        }

        @Override
        public void onPostError(final VolleyError error)
        {
            // Posting errors use the shared network error dialog and also end with a cancel code
            // when it is dismissed.
            VolleyErrorDialog.showErrorDialog(ImportFoursquareActivity.this, error, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    wrapUp(RESULT_CANCELED);
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the fragment whatever its request code, so the fragment can
        // handle results of activities it started.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }
}
