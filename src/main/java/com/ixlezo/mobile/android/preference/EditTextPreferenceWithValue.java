/*
 * Shows an editable text preference's current value beside its title and keeps that display in
 * step with later changes. Each constructor installs the widget layout, onBindView caches its
 * value view and fills it, and setText refreshes the cached view once it exists.
 */
package com.ixlezo.mobile.android.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;

public class EditTextPreferenceWithValue extends EditTextPreference {
    /**
     * Null until onBindView runs, and stays null if the bound layout has no view with R.id.value.
     */
    private TextView textValue;

    public EditTextPreferenceWithValue(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_edit_text_value);
    }

    public EditTextPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_edit_text_value);
    }

    public EditTextPreferenceWithValue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.preference_edit_text_value);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        textValue = (TextView)view.findViewById(R.id.value);
        if (textValue != null) {
            textValue.setText(getText());
        }
    }

    @Override
    public void setText(String text) {
        super.setText(text);

        if (textValue != null) {
            // setText can run before any binding, so the null check skips the update and the next
            // onBindView shows the text instead; getText() is read back rather than the argument
            // so the label shows what the superclass stored.
            textValue.setText(getText());
        }
    }
}
