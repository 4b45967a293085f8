package com.ixlezo.mobile.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's settings: one notification setting per notification type.
 */
public class UserSettings {

    @SerializedName("notifications")
    public List<NotificationSettings> mNotificationSettings;
}
