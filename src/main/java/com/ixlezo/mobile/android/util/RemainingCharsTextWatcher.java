package com.ixlezo.mobile.android.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows in a text view how many characters may still be typed: with a limit of 200, 150
 * characters show "50" and 205 show "-5".
 */
public class RemainingCharsTextWatcher implements TextWatcher {

    private final TextView mCounterView;
    private final int mMaxChars;

    public RemainingCharsTextWatcher(TextView counterView, int maxChars) {
        mCounterView = counterView;
        mMaxChars = maxChars;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mCounterView.setText(String.format(Locale.US, "%1$d", mMaxChars - s.length()));
    }
}
