/*
 * Decides when to ask the user to rate the app, shows the request as a dialog, and records a
 * finished flag in default shared preferences so the prompt does not return.
 * showUpsellDialogIfReady checks that flag and whether the current user's marker count has reached
 * MARKERS_COUNT_MIN. showUpsellDialog puts a ReviewUpsellView inside an AlertDialog and wires its
 * listener so that cancelling and each of the listener's outcomes close the prompt and set the
 * flag. A review choice opens the store link, and a feedback choice opens the feedback sheet.
 */
package com.ixlezo.mobile.android.view.reviewupsell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.util.CommonUtils;

public class ReviewUpsellUtils
{
    /**
     * Becomes true once the user cancels or answers the prompt. While it is absent it reads as
     * false, so the prompt is still eligible.
     */
    public static final String PREF_KEY_FINISHED = "review_upsell_finished";
    /**
     * Inclusive threshold: a user with 4 markers is not prompted, one with 5 is.
     */
    public static final int MARKERS_COUNT_MIN = 5;

    public static boolean shouldShow(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return !prefs.getBoolean(PREF_KEY_FINISHED, false);
    }

    /**
     * Passing false makes the prompt eligible again.
     */
    public static void setFinished(Context context, boolean finished)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_KEY_FINISHED, finished).apply();
    }

    /**
     * Checks the cheap preference flag before the session. It expects SessionManager to have a
     * current user, because that user's marker count is read directly.
     */
    public static void showUpsellDialogIfReady(Context context)
    {
        if (!shouldShow(context))
            return;

        SessionManager current = SessionManager.getInstance(context);
        if (current.getCurrentUser().mMarkersCount < MARKERS_COUNT_MIN)
            return;

        showUpsellDialog(context);
    }

    /**
     * Any Throwable from reading the link or starting the activity, such as no app able to handle
     * it, becomes a toast instead of a crash.
     */
    public static void showStore(Context context)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.google_play_deep_link)));
            context.startActivity(intent);
        }
        catch (Throwable e)
        {
            Toast.makeText(context, R.string.error_unable_to_open_url, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rechecks the flag so direct callers also respect it, but unlike showUpsellDialogIfReady it
     * skips the marker-count check.
     */
    public static void showUpsellDialog(final Context context)
    {
        if (!shouldShow(context))
            return;

        final ReviewUpsellView view = new ReviewUpsellView(context, R.layout.review_upsell_dialog);
        view.setAnalyticsDescription("popup");
        // Logs that the prompt was shown before the dialog is built.
        AnalyticsManager.trackEvent(context, "review-prompt", "review-prompt", null, "popup");
        // Cancelling by back press or by touching outside counts as finished, so a dismissed
        // prompt is not shown again.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view)
                                                                   .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                       @Override
                                                                       public void onCancel(DialogInterface dialog)
                                                                       {
                                                                           AnalyticsManager.trackEvent(context,
                                                                                                       "review-prompt",
                                                                                                       "review-prompt-dismiss",
                                                                                                       null,
                                                                                                       "review-prompt-dismiss");
                                                                           setFinished(context, true);
                                                                       }
                                                                   })
                                                                   .show();
        // The listener is attached after show() because its callbacks need the dialog that show()
        // returns. Closing through dialog.dismiss() does not trigger the cancel listener, so these
        // paths set the finished flag themselves, and the view logs their analytics.
        view.setListener(new ReviewUpsellView.Listener()
        {
            @Override
            public void leaveFeedback()
            {
                dialog.dismiss();
                setFinished(context, true);
                CommonUtils.showFeedbackBottomSheet(context);
            }

            @Override
            public void leaveReview()
            {
                dialog.dismiss();
                setFinished(context, true);
                showStore(context);
            }

            @Override
            public void dismiss()
            {
                dialog.dismiss();
                setFinished(context, true);
            }
        });
    }
}
