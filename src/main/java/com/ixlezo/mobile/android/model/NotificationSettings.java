/*
 * Models one notification setting read from JSON: a type key plus email and push states held as
 * strings. NotificationType maps each server key to a string resource, so getTitle finds the type
 * by its key and loads the localized label. The setters only ever write on or off. Both states
 * start as off through field initializers, so a key missing from the JSON leaves that state off.
 */
package com.ixlezo.mobile.android.model;

import android.content.Context;

import com.ixlezo.mobile.android.R;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a single notification setting.
 */
public class NotificationSettings {

    public static final String ON = "on";
    public static final String DISABLED = "disabled";

    private static final String OFF = "off";

    public static enum NotificationType {

        USER_FOLLOW("new_follower", R.string.notification_settings_new_follower),
        COLLECTION_FOLLOW("map_save", R.string.notification_settings_new_collection_follow),
        COLLECTION_UPDATE("collaborative_marker_add", R.string.notification_settings_collection_updates),
        EDITOR_INVITED("approve_editor", R.string.notification_settings_invitation_request),
        EDITOR_ACCEPTED("invite_editor", R.string.notification_settings_invite_accepted),
        ACTIVITY_LIKED("comment_like", R.string.notification_settings_tip_photo_liked),
        FRIEND_JOINED("friend_joined", R.string.notification_settings_friend_joined),
        BUSINESS_DEAL_ADDED("business_deal_added", R.string.notification_settings_business_gets_deal_title),
        INDIRECT_NOTIFICTIONS("indirect", R.string.notification_settings_indirect_notifications_title),
        COLLECTION_COMMENT("collection_comment", R.string.notification_settings_collection_comment_title),
        COMMENT_REPLY("comment_reply", R.string.notification_settings_comment_reply_title),
        MENTION("mention", R.string.notification_settings_user_mention);

        private final String mResponseKey;
        private final int mResourceStringId;

        NotificationType(String key, int resourceId) {
            this.mResponseKey = key;
            this.mResourceStringId = resourceId;
        }

        /**
         * Scans the constants in order and compares keys exactly, so case matters. A null or
         * unknown key returns null instead of throwing; for example, "mention" gives MENTION,
         * while "Mention" gives null.
         */
        public static NotificationType byKey(String key) {
            if (key != null) {
                for (NotificationType type : NotificationType.values()) {
                    if (type.getKey().equals(key)) {
                        return type;
                    }
                }
            }

            return null;
        }

        public int getResourceId() {
            return mResourceStringId;
        }

        public String getKey() {
            return mResponseKey;
        }

    }

    @SerializedName(value = "type")
    private String mType;

    @SerializedName(value = "email")
    private String mEmail = OFF;

    @SerializedName(value = "notification")
    private String mNotification = OFF;

    /**
     * An unrecognized or missing type gives an empty title, and no resource lookup is made.
     */
    public String getTitle(Context context) {
        NotificationType type = NotificationType.byKey(mType);
        return type != null ? context.getString(type.getResourceId()) : "";
    }

    /**
     * Returns the raw string, which can be any value the JSON supplied and not only on or off.
     */
    public String getEmailSetting() {
        return mEmail;
    }

    public void setEmailEnabled(boolean enabled) {
        mEmail = enabled ? ON : OFF;
    }

    public boolean isNotificationEnabled() {
        // Only the exact string on counts as enabled; off, any other value, or a differently cased
        // On all read as disabled.
        return mNotification.equals(ON);
    }

    public void setNotificationEnabled(boolean enabled) {
        mNotification = enabled ? ON : OFF;
    }

}
