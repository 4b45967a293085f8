/*
 * Builds a header that fills itself from a layout and holds a spinner with three sort choices.
 * Position 0 is recently added, 1 is alphabetical and 2 is distance. Selection events go to an
 * outside listener when one is set.
 */
package com.ixlezo.mobile.android.view.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixlezo.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionListHeader extends LinearLayout implements AdapterView.OnItemSelectedListener {
    @SuppressWarnings("WeakerAccess") Spinner mSpinner;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    public CollectionListHeader(Context context) {
        super(context);
        init();
    }

    public CollectionListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollectionListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CollectionListHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
        if (mSpinner != null) {
            // This replaces this header as the spinner's listener, so onItemSelected below stops
            // running and no longer triggers requestLayout.
            mSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
        }
    }

    private void init() {
        // Clears existing children so that running init again does not stack a second header.
        removeAllViews();
        View inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.view_collection_list_header, this, false);
        addView(inflatedView);
        // The layout is added by hand rather than inflated as this view's content, so the spinner
        // wiring is triggered here directly.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSpinner = (Spinner) findViewById(R.id.spinner_sort_method);
        List<String> spinnerItems = new ArrayList<>();
        spinnerItems.add(getContext().getString(R.string.sort_title_recently_added));
        spinnerItems.add(getContext().getString(R.string.sort_title_alphabetical));
        spinnerItems.add(getContext().getString(R.string.sort_title_distance));
        ArrayAdapter<String> mSortAdapter = new ArrayAdapter<>(getContext(), R.layout.empty_spinner_item, spinnerItems);
        mSortAdapter.setDropDownViewResource(R.layout.list_text_spinner);
        mSpinner.setAdapter(mSortAdapter);
        mSpinner.setOnItemSelectedListener(this);
        // A tap anywhere on the wrapper opens the spinner's dropdown, giving a larger touch
        // target.
        findViewById(R.id.spinner_touch_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinner.performClick();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(parent, view, position, id);
        }
        // Asks for a new layout after every selection, since the shown item's text may change
        // width.
        requestLayout();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onNothingSelected(parent);
        }
    }
}
