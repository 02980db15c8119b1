/*
 * A bottom sheet that opens as soon as it is constructed and offers camera and file choices.
 * Callers attach a callback for each choice and call dismiss themselves, because the click
 * handlers do not close the sheet.
 */
package com.lordabex.onboarding.stage.card

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class SelectionSheet(context: AppCompatActivity) {

    private val dialog =
        BottomSheetDialog(context)

    /**
     * Inflated with no parent, so the sheet's layout params come from the dialog once it is set as
     * the content.
     */
    private val sheetView: View =
        context.layoutInflater.inflate(LayoutIds.selectionSheet, null)

    init {
        dialog.setContentView(sheetView)
        dialog.show()
        // Clear the default background of the bottom sheet container
        (dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout).background = null
    }

    fun onSelectCameraClick(completion: () -> Unit) {
        // Each call replaces any earlier listener on the camera button; only the latest completion
        // runs.
        sheetView.findViewById<LinearLayout>(ViewIds.selectCameraButton).setOnClickListener {
            completion()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun onSelectFileClick(completion: () -> Unit) {
        // As with the camera button, a new call overrides the previous file-button listener.
        sheetView.findViewById<LinearLayout>(ViewIds.fileSelectButton).setOnClickListener {
            completion()
        }
    }
}
