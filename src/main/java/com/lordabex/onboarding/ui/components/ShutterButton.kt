/*
 * Round camera button that sizes itself, positions itself and attaches itself to the activity in
 * its constructor, so creating one is enough to show it. The context must be a non-null
 * AppCompatActivity.
 */
package com.lordabex.onboarding.ui.components

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.lordabex.onboarding.R
import com.lordabex.onboarding.ux.UXSize

class ShutterButton(
    context: Context?,
    canvasSize: UXSize,
    needsOrientationButtons: Boolean = true,
    buttonColor: ShutterButtonColor = ShutterButtonColor.GREY
) :
    AppCompatButton(context) {
    init {
        when (buttonColor) {
            ShutterButtonColor.GREY -> background = context!!.getDrawable(R.drawable.camera_button)
            ShutterButtonColor.WHITE -> background = context!!.getDrawable(R.drawable.camera_button_white)
        }

        // The side length is 18% of canvas width, and the center sits at 87% or 80% of canvas
        // height. For a 1000x2000 canvas, the button is 180x180 at x 410 and y 1650, or y 1510
        // without orientation buttons.
        val buttonDivisor = if (needsOrientationButtons) 0.87 else 0.80
        val buttonWidth = (canvasSize.width * 0.18).toInt()
        val buttonHeight = (canvasSize.width * 0.18).toInt()
        val lp = ViewGroup.LayoutParams(buttonWidth, buttonHeight)
        x = (canvasSize.width * 0.5 - buttonWidth / 2).toFloat()
        y = (canvasSize.height * buttonDivisor - buttonHeight / 2).toFloat()
        (context as AppCompatActivity).addContentView(this, lp)
    }
}
