/*
 * Shows the What's New cards at most once for each content version and hosts them in a dialog.
 * showWhatsNewIfNeeded reads whats_new.json and parses it through JSONUtils into WhatsNewJsonData.
 * It compares that version with the one stored in private shared preferences, saves the new
 * version and shows WhatsNewDialogFragment with the card list in its arguments. The fragment uses
 * one WhatsNewCard for a single item or a WhatsNewCardStack for more, and closes itself when that
 * view reports dismissal.
 */
package com.ixlezo.mobile.android.widget.whatsnew;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.AssetUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WhatsNewPresenter{

    public static final String PREFS_NAME = "whats_new";
    public static final String PREFS_KEY_WHATS_NEW_VERSION_CODE = "whats_new_shown_version";


    /**
     * Shows the "What's New" cards from the bundled whats_new.json asset if their version is newer than
     * the last version shown, as stored in the "whats_new" shared preferences.
     *
     * @param activity Context
     * @param fragmentManager FragmentManager that the display dialog fragment will attach to.
     */
    public static void showWhatsNewIfNeeded(Context activity, FragmentManager fragmentManager){
        String jsonData = AssetUtils.readAsset(activity, "whats_new.json");
        WhatsNewJsonData whatsNewJsonData = JSONUtils.fromJson(jsonData, WhatsNewJsonData.class);
        // A null parse result or an absent or empty card list shows nothing and stores no version.
        if (whatsNewJsonData != null && whatsNewJsonData.cards != null && whatsNewJsonData.cards.size() != 0){
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // When nothing is stored the value reads as 0, so a file version of 1 or more shows
            // the cards on first run and version 0 never does.
            int lastShown = prefs.getInt(PREFS_KEY_WHATS_NEW_VERSION_CODE, 0);

            if (lastShown < whatsNewJsonData.version){
                // Saving before showing means each version appears once, even if the dialog is
                // left without being dismissed.
                prefs.edit().putInt(PREFS_KEY_WHATS_NEW_VERSION_CODE, whatsNewJsonData.version).apply();

                WhatsNewDialogFragment whatsNewDialogFragment = WhatsNewDialogFragment.newInstance(whatsNewJsonData.cards);
                whatsNewDialogFragment.show(fragmentManager, PREFS_NAME);
            }
        }
    }

    /**
     * Resets the stored version so that the cards are shown again on the next check.
     */
    public static void resetCards(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // After writing 0, any positive file version counts as newer.
        prefs.edit().putInt(PREFS_KEY_WHATS_NEW_VERSION_CODE, 0).apply();
    }


    //<editor-fold desc="Inner classes">
    public static class WhatsNewJsonData{
        @SerializedName("whats_new_version")
        int version = 0;

        @SerializedName("whats_new_cards")
        ArrayList<WhatsNewData> cards;
    }

    public static class WhatsNewDialogFragment extends DialogFragment{

        public static WhatsNewDialogFragment newInstance(ArrayList<WhatsNewData> data){
            WhatsNewDialogFragment whatsNewDialogFragment = new WhatsNewDialogFragment();
            Bundle args = new Bundle();
            // The list travels as Parcelables in the arguments, so onCreateDialog can rebuild the
            // content from them.
            args.putParcelableArrayList("data", data);
            whatsNewDialogFragment.setArguments(args);
            return whatsNewDialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            Bundle args = this.getArguments();
            ArrayList<WhatsNewData> data = args.getParcelableArrayList("data");

            FrameLayout contentView;

            // Through showWhatsNewIfNeeded the list is never empty; exactly one item skips the
            // stack and is bound as last, so its button closes the dialog directly.
            if (data.size() == 1){
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                WhatsNewCard view = (WhatsNewCard) inflater.inflate(R.layout.card_whats_new, null);
                view.bindData(data.get(0), true);
                view.setListener(new WhatsNewCard.Listener(){
                    @Override
                    public void onDismiss(){
                        WhatsNewDialogFragment.this.dismiss();
                    }
                });
                contentView = view;
            }else{
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                WhatsNewCardStack view = (WhatsNewCardStack) inflater.inflate(R.layout.card_stack_whats_new, null);
                view.bindData(data);
                view.setListener(new WhatsNewCardStack.Listener(){
                    @Override
                    public void onDismiss(){
                        WhatsNewDialogFragment.this.dismiss();
                    }
                });
                contentView = view;
            }

            // The transparent window background lets the card's own shape show, 0.75 darkens the
            // screen behind it, and a tap outside also closes the dialog.
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0.75f);

            return dialog;
        }

    }
    //</editor-fold>
}
