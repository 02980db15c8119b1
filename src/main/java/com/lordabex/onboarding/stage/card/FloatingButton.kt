/*
 * A round image button, centred horizontally, that adds itself to the activity's content as soon
 * as it is created. Its size and position come from fractions of the canvas size. The context must
 * be a non-null AppCompatActivity, or construction throws.
 */
package com.lordabex.onboarding.stage.card

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import com.lordabex.onboarding.DrawableIds
import com.lordabex.onboarding.guide.ResolutionSize

internal class FloatingButton(context: Context?,
                     canvasSize: ResolutionSize,
                     raised: Boolean = true,
                     buttonColor: ButtonColor = ButtonColor.GREY
): AppCompatImageButton(context!!) {

    init {

        when (buttonColor) {
            ButtonColor.GREY -> background = context!!.getDrawable(DrawableIds.floatingButtonGrey)
            ButtonColor.WHITE -> background = context!!.getDrawable(DrawableIds.floatingButtonWhite)
            else -> {}
        }

        // Sets the button's centre at 87% of the canvas height when raised and at 80% when it is
        // not.
        val verticalPositionPercentage: Double = if (raised) 0.87 else 0.8

        val width: Int = (canvasSize.width * 0.18).toInt()
        // Height is also taken from the canvas width, so the button is square. For a 1080-wide
        // canvas, both sides are 194 px.
        val height: Int = (canvasSize.width * 0.18).toInt()

        val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(width, height)
        // Centres the button horizontally, using integer halves. For example, with width 1080 the
        // x position is 540 - 97 = 443. With height 1920 and raised set, the y position is 1670.4
        // - 97 = 1573.4.
        this.x = (canvasSize.width * 0.5 - width / 2).toFloat()
        this.y = (canvasSize.height * verticalPositionPercentage - height / 2).toFloat()

        (context as AppCompatActivity).addContentView(this, layoutParams)
    }
}
