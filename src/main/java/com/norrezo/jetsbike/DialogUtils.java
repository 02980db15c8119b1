/*
 * showWaitDialog builds a spinner beside a message, shows it at once and returns it. The caller
 * keeps that object for closeDialog, which also accepts the null returned when nothing was shown.
 */
package com.norrezo.jetsbike;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait dialog shown while a route or the nearest vehicle or parking is looked up.
 */
public class DialogUtils {

    /**
     * Returns null when there is no activity to show it on.
     */
    public static Dialog showWaitDialog(Activity activity, String message, boolean cancelable) {
        // A missing or finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        LinearLayout layout = new LinearLayout(activity);
        // These padding values are raw pixels, not density-independent units.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
