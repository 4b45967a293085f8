/*
 * Shows a titleless dialog that lists search suggestions, with one clickable row per suggestion, a
 * subtitle picked by suggestion type, thin dividers between rows and a cancel button. The list is
 * handed in through newInstance and kept only in a field. It is therefore written as a Parcelable
 * array in onSaveInstanceState and read back in onCreateDialog when the dialog is recreated.
 * Tapping a row passes its suggestion to the listener set through setOnItemClickListener, if there
 * is one, and then dismisses the dialog.
 */
package com.ixlezo.mobile.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.SearchSuggestion;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.ViewUtils;
import com.ixlezo.mobile.android.util.holder.ListTitleDetailHolder;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class SearchDidYouMeanDialog extends DialogFragment {

    public static final String ARG_SUGGESTIONS = "arg_suggestions";

    private static final String STATE_KEY_SUGGESTIONS = "key_suggestions";

    /**
     * The list goes into a field rather than the arguments bundle, so only the saved-state path
     * carries it across recreation. It must not be null, because both onCreateDialog and
     * onSaveInstanceState read its size.
     */
    public static SearchDidYouMeanDialog newInstance(List<SearchSuggestion> suggestions) {
        SearchDidYouMeanDialog dialog = new SearchDidYouMeanDialog();
        dialog.mSuggestions = suggestions;
        return dialog;
    }

    public interface OnItemClickListener {
        void onItemClick(SearchSuggestion suggestion);
    }

    /**
     * This is not part of saved state, so after recreation the host has to set it again; until
     * then a tap only dismisses the dialog.
     */
    OnItemClickListener mListener;
    private List<SearchSuggestion> mSuggestions;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search_did_you_mean);

        if (savedInstanceState != null) {
            // restore the suggestions from the saved state
            try {
                // The restored array is copied into a SearchSuggestion[] that replaces the current
                // list.
                Parcelable[] restored = savedInstanceState.getParcelableArray(STATE_KEY_SUGGESTIONS);
                // The bundle hands back a Parcelable[], which cannot be cast straight to
                // SearchSuggestion[], so the elements are copied into an array of the right type.
                // Arrays.asList then wraps that array in a fixed-size list.
                mSuggestions = Arrays.asList(
                        Arrays.copyOf(restored, restored.length, SearchSuggestion[].class));
            } catch(ClassCastException e) {
                LogEx.e("bad save state for did you mean dialog", e);
            }
        }

        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.container);

        for (int i = 0; i < mSuggestions.size(); i++) {
            SearchSuggestion suggestion = mSuggestions.get(i);

            ListTitleDetailHolder title = ListTitleDetailHolder.create(getActivity(), null);
            title.setTitleText(suggestion.mName);

            String subTitle = null;

            JsonObject obj = suggestion.mModel;
            // A PLACE row shows the business label, and a CITY row shows the model's address
            // string. Any type not listed leaves subTitle null, and that row shows only its title.
            // The CITY, COUNTRY, REGION and STATE types need an "address" member in the model.
            switch (suggestion.mType) {
                case PLACE:
                    subTitle = getActivity().getString(R.string.business);
                    break;
                case CITY:
                case COUNTRY:
                case REGION:
                case STATE:
                    subTitle = obj.get("address").getAsString();
                    break;
                case CHAIN:
                case CATEGORY:
                case TAG:
                    subTitle = getActivity().getString(R.string.category);
                    break;
            }

            if (subTitle != null) {
                title.setSubtitleText(subTitle);
            }

            container.addView(title.itemView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The click handler reads the suggestion back from this tag, so the row and the
            // suggestion it stands for stay paired.
            title.itemView.setTag(suggestion);
            title.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismiss, so it receives the suggestion while the
                    // dialog is still attached.
                    if (mListener != null) mListener.onItemClick((SearchSuggestion) view.getTag());
                    dismiss();
                }
            });


            // add divider if we aren't the last item
            if (i < mSuggestions.size() - 1) {
                // With three suggestions, dividers go after rows 0 and 1 only, since i must be
                // less than 2.
                View divider = new View(getActivity());
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
                // The 16 dp side insets and the 1 dp height are converted to pixels, so the
                // divider keeps the same look on any screen density.
                int margin = ViewUtils.devicePixelsToPixels(getActivity(), 16);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, ViewUtils.devicePixelsToPixels(getActivity(), 1));
                params.setMargins(margin, 0, margin, 0);
                container.addView(divider, params);
            }
        }

        // Cancel closes the dialog without calling the listener.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the suggestions so they can be restored when the dialog is recreated
        SearchSuggestion[] asArray = new SearchSuggestion[mSuggestions.size()];
        mSuggestions.toArray(asArray);
        // A Bundle stores Parcelable arrays but not lists of them, so the list is copied into a
        // typed array, and onCreateDialog turns it back into a list.
        outState.putParcelableArray(STATE_KEY_SUGGESTIONS, asArray);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
