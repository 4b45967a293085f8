/*
 * Shows a sort picker with three text buttons: alphabetical, best and distance. The chosen button
 * is marked as selected. Tapping a button marks it, maps its view id to a SortMethod, tells the
 * listener if one is set, and dismisses the dialog. The current choice is kept as a view id in
 * mSelectedSortResId, which starts at the best button. That id may be set before the dialog's
 * views exist, and onCreateDialog applies it once the views are found.
 */
package com.ixlezo.mobile.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.SearchFilterOptions;

public class SortMethodPickerDialog extends DialogFragment implements View.OnClickListener {

    //Views
    private TextView mViewSortAlpha;
    private TextView mViewSortBest;
    private TextView mViewSortDistance;

    /**
     * This holds a view id, not a SortMethod; an id that matches none of the three buttons is
     * shown as best.
     */
    private int mSelectedSortResId = R.id.button_sort_best;

    public interface OnSortMethodChangedListener {
        public void onSortMethodChanged(SearchFilterOptions.SortMethod sortMethod);
    }

    private OnSortMethodChangedListener onSortMethodChangedListener = null;

    @Override
    public void onClick(View view) {

        // The highlight updates before the listener runs, so it matches the method being reported.
        setSelectedSortResIdImpl(view.getId());

        SearchFilterOptions.SortMethod sortMethod;
        switch (view.getId()) {
            case R.id.button_sort_alpha:
                sortMethod = SearchFilterOptions.SortMethod.ALPHABETICAL;
                break;
            case R.id.button_sort_best:
                sortMethod = SearchFilterOptions.SortMethod.BEST;
                break;
            case R.id.button_sort_distance:
                sortMethod = SearchFilterOptions.SortMethod.DISTANCE;
                break;
            // Any other id falls back to BEST, the same fallback setSelectedSortResIdImpl uses for
            // the highlight.
            default:
                sortMethod = SearchFilterOptions.SortMethod.BEST;
                break;
        }

        if (onSortMethodChangedListener != null) onSortMethodChangedListener.onSortMethodChanged(sortMethod);

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View sortView = inflater.inflate(R.layout.dialog_sort, null);
        builder.setView(sortView);

        mViewSortAlpha = (TextView) sortView.findViewById(R.id.button_sort_alpha);
        mViewSortAlpha.setOnClickListener(this);
        mViewSortBest = (TextView) sortView.findViewById(R.id.button_sort_best);
        mViewSortBest.setOnClickListener(this);
        mViewSortDistance = (TextView) sortView.findViewById(R.id.button_sort_distance);
        mViewSortDistance.setOnClickListener(this);

        GraphicsUtils.setSelectableItemBackground(mViewSortAlpha);
        GraphicsUtils.setSelectableItemBackground(mViewSortBest);
        GraphicsUtils.setSelectableItemBackground(mViewSortDistance);

        // This applies an id set earlier through setSelectedSortResId, or the default best button.
        // It must come after all three views are assigned, since the Impl method touches each of
        // them.
        setSelectedSortResIdImpl(mSelectedSortResId);

        return builder.create();
    }

    public void setOnSortMethodChangedListener(OnSortMethodChangedListener onSortMethodChangedListener) {
        this.onSortMethodChangedListener = onSortMethodChangedListener;
    }

    @SuppressWarnings("unused")
    public void setSelectedSortResId(int resId) {
        // mViewSortBest stands for all three views, because they are assigned together in
        // onCreateDialog. While it is null, the id is only stored for onCreateDialog to apply
        // later.
        if (mViewSortBest != null) {
            setSelectedSortResIdImpl(resId);
        } else {
            mSelectedSortResId= resId;
        }
    }

    /**
     * This needs the views from onCreateDialog and fails on the first setSelected if called before
     * them. In every case exactly one button ends up selected; for example, an unknown id selects
     * best and clears the other two.
     */
    public void setSelectedSortResIdImpl(int resId) {
        mSelectedSortResId= resId;

        switch (mSelectedSortResId) {
            case R.id.button_sort_alpha:
                mViewSortAlpha.setSelected(true);
                mViewSortDistance.setSelected(false);
                mViewSortBest.setSelected(false);
                break;
            case R.id.button_sort_best:
                mViewSortAlpha.setSelected(false);
                mViewSortDistance.setSelected(false);
                mViewSortBest.setSelected(true);
                break;
            case R.id.button_sort_distance:
                mViewSortAlpha.setSelected(false);
                mViewSortDistance.setSelected(true);
                mViewSortBest.setSelected(false);
                break;
            default:
                mViewSortAlpha.setSelected(false);
                mViewSortDistance.setSelected(false);
                mViewSortBest.setSelected(true);
                break;
        }
    }
}
