/*
 * Static helpers shared across screens. They resolve a theme attribute, hide or show the soft
 * keyboard through InputMethodManager, check e-mail text against the platform pattern, show a
 * one-button dialog and show a feedback sheet that routes to e-mail or the store. All three public
 * dialog overloads go through one private method, which puts the dismiss listener on the fragment
 * before the transaction is committed.
 */
package com.ixlezo.mobile.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.bottomsheet.BottomSheetBuilder;
import com.ixlezo.mobile.android.widget.bottomsheet.BottomSheetItem;
import com.ixlezo.mobile.android.widget.bottomsheet.BottomSheetView;

/**
 * Small helpers shared by the screens: soft keyboard, simple dialogs, the feedback sheet, e-mail
 * checks.
 */
public class CommonUtils {

    /**
     * Every simple dialog uses this tag; the transaction adds rather than replaces, so a dialog
     * already showing under it stays.
     */
    private static final String TAG_SIMPLE_DIALOG = "simpleDialog";

    /**
     * Item ids of the feedback sheet, matched against item.id in its click listener, so the two
     * must differ.
     */
    private static final int FEEDBACK_EMAIL = 0;
    private static final int FEEDBACK_RATE = 1;

    private CommonUtils() {}

    /**
     * The resource id of the theme's selectable item background (touch feedback).
     */
    public static int getSelectableItemBackground(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a reference is followed through to the drawable, so resourceId is
        // a drawable id; if the attribute is not in the theme it stays 0.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        return value.resourceId;
    }

    /**
     * Hides the soft keyboard from the activity's focused view, if any.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Only a focused view has a window token to hide the keyboard from; without focus nothing
        // happens.
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and shows the soft keyboard for it.
     */
    public static void showSoftKeyboard(Context context, EditText editText) {
        if (context == null) {
            return;
        }
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT lets the
        // system decline to show the keyboard.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isValidEmail(CharSequence email) {
        // isEmpty catches null and "" first, so the matcher never sees null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * "longitude,latitude", for example "13.400000,52.520000".
     */
    public static String stringLonLat(LonLat lonLat) {
        return StringUtils.lonLatToString(lonLat);
    }

    /**
     * Shows a dialog with the title, the message and an OK button. It is shown even when the
     * caller's state is already saved.
     */
    public static void showSimpleDialogFragment(FragmentManager fragmentManager, String title, String message) {
        // No dismiss listener on this path.
        showSimpleDialogFragment(fragmentManager, title, message, null);
    }

    public static void showSimpleDialogFragment(Context context, FragmentManager fragmentManager, int titleResId, int messageResId) {
        showSimpleDialogFragment(fragmentManager, context.getString(titleResId), context.getString(messageResId), null);
    }

    /**
     * The listener hears when the dialog goes away (it is not kept if the dialog is re-created).
     */
    public static void showSimpleDialogFragment(Context context, FragmentManager fragmentManager, int titleResId, int messageResId,
                                                DialogInterface.OnDismissListener onDismissListener) {
        showSimpleDialogFragment(fragmentManager, context.getString(titleResId), context.getString(messageResId), onDismissListener);
    }

    private static void showSimpleDialogFragment(FragmentManager fragmentManager, String title, String message,
                                                 DialogInterface.OnDismissListener onDismissListener) {
        SimpleDialogFragment fragment = SimpleDialogFragment.newInstance(title, message);
        // The listener goes on a plain field, not the arguments, which is why it is dropped when
        // the dialog is re-created.
        fragment.mOnDismissListener = onDismissListener;
        // No container is needed, because a DialogFragment shows its own dialog once added.
        // commitAllowingStateLoss does not throw after state is saved, but a dialog added then may
        // be lost on restore.
        fragmentManager.beginTransaction().add(fragment, TAG_SIMPLE_DIALOG).commitAllowingStateLoss();
    }

    /**
     * A sheet with the ways to give feedback: write an e-mail to the team, or rate the app in the
     * store.
     */
    public static void showFeedbackBottomSheet(final Context context) {
        final BottomSheetBuilder builder = new BottomSheetBuilder(context)
                .grid()
                .addItem(new BottomSheetItem(FEEDBACK_EMAIL, R.drawable.icon_email_outline, R.string.feedback_send_email))
                .addItem(new BottomSheetItem(FEEDBACK_RATE, R.drawable.icon_star_rating_full_large, R.string.feedback_rate_app));
        builder.listener(new BottomSheetView.OnItemClickListener() {
            @Override
            public void onItemClick(BottomSheetDialog dialog, BottomSheetItem item, int position) {
                // The sheet is dismissed before acting, so it is gone when the mail app or the
                // store opens.
                dialog.dismiss();
                if (item.id == FEEDBACK_EMAIL) {
                    sendFeedbackEmail(context);
                } else if (item.id == FEEDBACK_RATE) {
                    UpdateUtils.goToPlayStore(context);
                }
            }
        });
        builder.show();
    }

    static void sendFeedbackEmail(Context context) {
        // ACTION_SENDTO with a mailto Uri is answered by mail apps. The subject is the string
        // resource with the app version filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", context.getString(R.string.feedback_email_address), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject, UpdateUtils.getAppVersion(context)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_unable_to_open_url, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A dialog with a title, a message and an OK button.
     */
    public static class SimpleDialogFragment extends DialogFragment {
        private static final String ARG_TITLE = "title";
        private static final String ARG_MESSAGE = "message";

        /**
         * Set by CommonUtils before the fragment is added; it is not saved with the fragment's
         * state.
         */
        DialogInterface.OnDismissListener mOnDismissListener;

        public static SimpleDialogFragment newInstance(String title, String message) {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Title and message come from the arguments, which survive re-creation. The null
            // button listener makes OK just close the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString(ARG_TITLE))
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // super runs first, so the fragment's own dismissal handling is done before the
            // caller's listener is notified.
            super.onDismiss(dialog);
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(dialog);
            }
        }
    }
}
