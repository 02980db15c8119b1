/*
 * A view that draws whatever bitmap is assigned, stretched over its whole area.
 */
package com.lordabex.onboarding.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

@SuppressLint("ViewConstructor")
class FacePreview(context: Context) : View(context) {
    var bitmap: Bitmap? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The local copy lets the null check and the drawing use the same value of the mutable
        // property.
        val safeBitmap = bitmap
        safeBitmap?.let {
            //draw a bitmap
            val canvasRect = Rect(0, 0, canvas.width, canvas.height)
            val bitmapRect = Rect(0, 0, it.width, it.height)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawBitmap(it, bitmapRect, canvasRect, paint)
        }

    }

    /**
     * The view is not invalidated here; callers must call invalidate to redraw.
     */
    fun setBitmap1(bitmap1: Bitmap) {
        bitmap = bitmap1
    }
}
