/*
 * Builds and shows a non-cancelable AlertDialog with a styled title, message and buttons through a
 * fluent chain. build() must run first: every setter and show() reach the dialog through a
 * nullable field, so before build() they do nothing.
 */
package com.lordabex.onboarding.utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.R

/**
 * AlertDialog helps create personalized Alerts the application, the window is made with the
 * context of the view to which you want to add the alert.
 */
class CustomAlertDialog(val context: Context) {

    private var alertDialog: AlertDialog? = null

    /**
     * Returns this when a new dialog is created, or null while the previous one is still on
     * screen, so a chain written with ?. skips the setters and show() instead of stacking a second
     * dialog.
     */
    fun build(): CustomAlertDialog? {
        var dialog: CustomAlertDialog? = null
        if (alertDialog == null || !alertDialog!!.isShowing) {
            alertDialog = AlertDialog.Builder(context).create()
            alertDialog?.setCancelable(false)
            dialog = this
        }
        return dialog
    }

    val isShowing: Boolean get() = alertDialog?.run { isShowing } ?: false

    /**
     * The title is a custom bold, centered TextView; padding is in pixels, with none at the bottom
     * so the message sits under it.
     */
    fun setTittle(title: String): CustomAlertDialog {
        val titleTextView = TextView(context)
        titleTextView.apply {
            textSize = 17f
            setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogTitleColor))
            setTypeface(null, Typeface.BOLD)
            setPadding(30, 40, 30, 0)
            gravity = Gravity.CENTER
            text = title
        }
        alertDialog?.setCustomTitle(titleTextView)
        return this
    }

    /**
     * The message is set as the dialog's custom view, so the gravity argument controls its
     * alignment.
     */
    fun setMessage(message: String, gravity: Int = Gravity.CENTER): CustomAlertDialog {
        val messageTextView = TextView(context)
        messageTextView.apply {
            textSize = 15f
            setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogSubtitleColor))
            setPadding(30, 40, 30, 10)
            this.gravity = gravity
            text = message
        }
        alertDialog?.setView(messageTextView)
        return this
    }

    fun setNeutralButton(message: String, action: () -> Unit): CustomAlertDialog {
        alertDialog?.setButton(AlertDialog.BUTTON_NEUTRAL, message) { _, _ -> action() }
        return this
    }

    /**
     * With no action the button still closes the dialog, as AlertDialog dismisses on any button
     * click.
     */
    fun setPositiveButton(message: String, action: (() -> Unit)? = null): CustomAlertDialog {
        alertDialog?.setButton(AlertDialog.BUTTON_POSITIVE, message) { _, _ -> action?.invoke() }
        return this
    }

    fun setNegativeButton(message: String, action: (() -> Unit)? = null): CustomAlertDialog {
        alertDialog?.setButton(AlertDialog.BUTTON_NEGATIVE, message) { _, _ -> action?.invoke() }
        return this
    }

    /**
     * Buttons are looked up only after show(), because AlertDialog creates them when it is shown.
     */
    fun show() {
        // Individual modified button
        alertDialog?.show()

        val butonConfirm = alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)
        val butonCancel = alertDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)
        val butonNeutral = alertDialog?.getButton(AlertDialog.BUTTON_NEUTRAL)

        // Change text color Buttons
        butonConfirm?.setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogButtonColor))
        butonCancel?.setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogButtonColor))
        butonNeutral?.setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogButtonColor))

        // Center the buttons
        val params = butonConfirm?.layoutParams as LinearLayout.LayoutParams
        params.gravity = Gravity.CENTER
        butonConfirm?.layoutParams = params
        butonCancel?.layoutParams = params
        butonNeutral?.layoutParams = params
    }

    fun setMessage() {
        TODO("not implemented")
    }
}
