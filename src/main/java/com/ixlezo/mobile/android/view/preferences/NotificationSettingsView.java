/*
 * Displays one row of notification settings, with a title and email and phone toggle buttons,
 * bound to a NotificationSettings object. onBindView stores that object and refreshes both
 * buttons. A click flips the matching value on the same object in place, recolours the button and
 * calls OnChangedListener, so the owner of the object sees the edit directly. Rows are reused, so
 * every bind resets each button's visibility and tint.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.NotificationSettings;

/**
 * The view responsible for displaying the options for handling notifications.
 */
public class NotificationSettingsView extends RelativeLayout{

    private TextView mTitleTextView;

    /**
     * The bound item, which clicks mutate directly rather than copying.
     */
    NotificationSettings mData;

    ImageButton mEmailButton;

    ImageButton mPhoneButton;

    OnChangedListener onChangedListener;

    public NotificationSettingsView(Context context){
        super(context);
        init(context);
    }

    public NotificationSettingsView(Context context, OnChangedListener onChangedListener){
        super(context);
        init(context);
        this.onChangedListener = onChangedListener;
    }

    public NotificationSettingsView(Context context, AttributeSet attrs, int defStyleAttr,
                                    OnChangedListener onChangedListener){
        super(context, attrs, defStyleAttr);
        init(context);
        this.onChangedListener = onChangedListener;
    }

    public NotificationSettingsView(Context context, AttributeSet attrs, OnChangedListener onChangedListener){
        super(context, attrs);
        init(context);
        this.onChangedListener = onChangedListener;
    }

    private void init(Context context){
        // Inflates the row layout with this view as the parent, so the child ids are found on it.
        inflate(context, R.layout.list_user_notification_setting, this);

        mTitleTextView = (TextView)findViewById(R.id.title);
        mEmailButton = (ImageButton)findViewById(R.id.pref_notifications_mail);
        mPhoneButton = (ImageButton)findViewById(R.id.pref_notifications_phone);

        mEmailButton.setOnClickListener(mButtonClickListener);
        mPhoneButton.setOnClickListener(mButtonClickListener);
    }

    /**
     * One listener serves both buttons and tells them apart by identity. Field initializers run
     * before the constructor body, so it is already set when init attaches it.
     */
    private final View.OnClickListener mButtonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            if(view == mEmailButton){
                // A hidden DISABLED button cannot be clicked, so here the email state is ON or
                // not. The click turns it off if ON and on otherwise.
                boolean enabled = mData.getEmailSetting().equals(NotificationSettings.ON);
                mData.setEmailEnabled(enabled ? false : true);
                updateEmailButton();
            }
            else if(view == mPhoneButton){
                mData.setNotificationEnabled(mData.isNotificationEnabled() ? false : true);
                updatePhoneButton();
            }
            if(onChangedListener != null){
                onChangedListener.onChanged();
            }
        }
    };

    public void onBindView(NotificationSettings data){
        mData = data;
        mTitleTextView.setText(data.getTitle(getContext()));

        updateEmailButton();
        updatePhoneButton();
    }

    final void updateEmailButton(){
        // DISABLED removes the email button from the row. Any other value shows it, tinted enabled
        // only for ON.
        if(mData.getEmailSetting().equals(NotificationSettings.DISABLED)){
            mEmailButton.setVisibility(GONE);
        }
        else{
            // A recycled view may have hidden the button for an earlier item.
            mEmailButton.setVisibility(VISIBLE);
            int color = mData.getEmailSetting().equals(NotificationSettings.ON) ?
                    R.color.notification_settings_enabled :
                    R.color.notification_settings_disabled;
            mEmailButton.setColorFilter(ContextCompat.getColor(getContext(), color));
        }
    }

    final void updatePhoneButton(){
        // Phone state is a plain boolean, and this button is never hidden.
        int color = mData.isNotificationEnabled() ?
                R.color.notification_settings_enabled :
                R.color.notification_settings_disabled;
        mPhoneButton.setColorFilter(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Called after every toggle; the activity uses it to mark unsaved changes.
     */
    public interface OnChangedListener{

        void onChanged();
    }
}
