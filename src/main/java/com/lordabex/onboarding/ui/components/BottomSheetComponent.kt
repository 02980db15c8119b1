/*
 * Shows a bottom-sheet dialog built from the notification-action layout as soon as the object is
 * constructed, then lets callers attach handlers to its two buttons. The handlers only run the
 * given callbacks, so callers must call dismiss to close the sheet.
 */
package com.lordabex.onboarding.ui.components

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetComponent(context: AppCompatActivity) {
    private val mBottomDialogNotificationAction = BottomSheetDialog(context)
    private val sheetView: View = context.layoutInflater.inflate(R.layout.dialog_bottom_notification_action, null)

    init {
        mBottomDialogNotificationAction.setContentView(sheetView)
        mBottomDialogNotificationAction.show()
        (mBottomDialogNotificationAction.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout).background = null
    }

    /**
     * Calling this again replaces the earlier listener instead of adding a second one.
     */
    fun cameraAction(completion: () -> Unit) {
        val button: LinearLayout = sheetView.findViewById(R.id.aliceOnboardingSelectCameraButton)
        button.setOnClickListener {
            completion()
        }
    }

    fun fileExplorerAction(completion: () -> Unit) {
        val button: LinearLayout = sheetView.findViewById(R.id.aliceOnboardingFileSelectButton)
        button.setOnClickListener {
            completion()
        }
    }

    fun dismiss() {
        mBottomDialogNotificationAction.dismiss()
    }
}
