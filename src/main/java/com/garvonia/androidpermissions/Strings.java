/*
 * Exposes the notification channel name's string id from the onboarding R class as a Java
 * constant.
 */
package com.garvonia.androidpermissions;

import com.lordabex.onboarding.R;

/**
 * The string resources the permission helpers show.
 */
public class Strings {
    public static final int notificationChannelName = R.string.notification_channel_name;
}
