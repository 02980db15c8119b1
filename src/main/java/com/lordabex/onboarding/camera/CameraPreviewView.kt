/*
 * A View that paints whatever bitmap it holds, scaled to fill its full bounds.
 */
package com.lordabex.onboarding.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

internal class CameraPreviewView(context: Context?) : View(context) {

    var bitmap: Bitmap? = null

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draws nothing extra while bitmap is null. The source rect covers the whole bitmap and
        // the destination rect covers the whole canvas, so aspect ratio is not kept: 640x480 drawn
        // onto 1080x1080 is stretched vertically.
        bitmap?.apply {
            val destRect = Rect(0, 0, canvas.width, canvas.height)
            val srcRect = Rect(0, 0, this.width, this.height)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawBitmap(this, srcRect, destRect, paint)
        }
    }

    /**
     * Only stores the bitmap, so the caller must call invalidate() for it to appear.
     */
    fun setBitmap1(bitmap1: Bitmap) {
        bitmap = bitmap1
    }

}
