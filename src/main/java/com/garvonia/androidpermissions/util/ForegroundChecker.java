/*
 * Reports whether this app's own process is in the foreground by searching the running-process
 * list for the app's process name.
 */
package com.garvonia.androidpermissions.util;

import android.app.ActivityManager;
import android.content.Context;

public class ForegroundChecker {
    private final Context context;

    public ForegroundChecker(Context context) {
        this.context = context;
    }

    public boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : manager.getRunningAppProcesses()) {
            // Only the first entry whose name matches is judged. If no entry matches, the loop
            // ends and false is returned.
            if (appProcess.processName.equals(context.getApplicationInfo().processName)) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }

        return false;
    }
}
