/*
 * Wraps a non-cancelable AlertDialog in a fluent builder. createDialog must be called first,
 * setTitle, setMessage and the button setters then configure that dialog, and show displays it and
 * restyles its buttons. Each setter reaches the dialog through a safe call, so calling one before
 * createDialog has no effect.
 */
package com.lordabex.onboarding.analysis

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.ColorResources

internal class DialogBuilder(private val context: Context){
    
    private var dialog: AlertDialog? = null

    /**
     * Returns null while the previous dialog is still showing, so chained calls must handle null;
     * otherwise any earlier dialog is replaced by a new one.
     */
    fun createDialog(): DialogBuilder?{
        dialog?.let {
            if(it.isShowing){
                return null
            }
        }

        dialog = AlertDialog.Builder(context).create()
        // Back presses and outside touches do not dismiss it, so only the buttons close it.
        dialog?.setCancelable(false)

        return this
    }

    fun isShowing(): Boolean{
        return dialog?.isShowing ?: false
    }

    /**
     * setView holds a single view, so a later setMessage replaces the earlier message. Padding
     * values are in pixels.
     */
    fun setMessage(message: String, gravity: Int = Gravity.CENTER): DialogBuilder{
        val textView = TextView(context)
        textView.textSize = 15f
        textView.setTextColor(ContextCompat.getColor(context, ColorResources.dialog_message_text))
        textView.setPadding(30, 40, 30, 10)
        textView.gravity = gravity
        textView.text = message

        dialog?.setView(textView)

        return this
    }

    fun setNegativeButton(message: String, function: (() -> Unit)? = null): DialogBuilder{
        // A null callback still adds the button; tapping it only dismisses the dialog.
        dialog?.setButton(AlertDialog.BUTTON_NEGATIVE, message, DialogInterface.OnClickListener { _, _ -> function?.invoke() })

        return this
    }

    fun setNeutralButton(message: String, action: () -> Unit): DialogBuilder{
        dialog?.setButton(AlertDialog.BUTTON_NEUTRAL, message, DialogInterface.OnClickListener { _, _ -> action() })

        return this
    }

    fun setPositiveButton(message: String, function: (() -> Unit)? = null): DialogBuilder{
        dialog?.setButton(AlertDialog.BUTTON_POSITIVE, message, DialogInterface.OnClickListener { _, _ -> function?.invoke() })

        return this
    }

    fun setTitle(title: String): DialogBuilder{
        val textView = TextView(context)
        textView.textSize = 17f
        textView.setTextColor(ContextCompat.getColor(context, ColorResources.dialog_title_text))
        textView.setTypeface(null, Typeface.BOLD)
        textView.setPadding(30, 40, 30, 0)
        textView.gravity = Gravity.CENTER
        textView.text = title

        dialog?.setCustomTitle(textView)

        return this
    }

    /**
     * The buttons are read after show() because the dialog creates them when it is shown.
     */
    fun show(){
        dialog?.show()

        val buttonPositive = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
        val buttonNegative = dialog?.getButton(AlertDialog.BUTTON_NEGATIVE)
        val buttonNeutral = dialog?.getButton(AlertDialog.BUTTON_NEUTRAL)

        buttonPositive?.setTextColor(ContextCompat.getColor(context, ColorResources.dialog_button_text))
        buttonNegative?.setTextColor(ContextCompat.getColor(context, ColorResources.dialog_button_text))
        buttonNeutral?.setTextColor(ContextCompat.getColor(context, ColorResources.dialog_button_text))

        // One LayoutParams object, taken from the positive button, is shared by all three buttons
        // to centre each of them.
        val layoutParams = buttonPositive?.layoutParams as LinearLayout.LayoutParams

        layoutParams.gravity = Gravity.CENTER

        buttonPositive.layoutParams = layoutParams
        buttonNegative?.layoutParams = layoutParams
        buttonNeutral?.layoutParams = layoutParams
    }
}
