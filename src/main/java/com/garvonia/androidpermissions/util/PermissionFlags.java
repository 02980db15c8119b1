/*
 * ORs PendingIntent flags together and adds FLAG_IMMUTABLE on API 23 and above. For example,
 * FLAG_ONE_SHOT alone yields FLAG_ONE_SHOT | FLAG_IMMUTABLE there.
 */
package com.garvonia.androidpermissions.util;

import android.app.PendingIntent;
import android.os.Build;

public class PermissionFlags {
    public static int combineFlags(int... flags) {
        int combined = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        for (int flag : flags) {
            combined |= flag;
        }
        return combined;
    }
}
