/*
 * Decodes stored frame files into bitmaps one at a time, in list order, so only the frame being
 * returned is read from disk.
 */
package com.lordabex.onboarding.frames

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

internal class FrameIterator(private val imagePaths: ArrayList<String>) : Iterator<Bitmap> {

    private var position: Int = 0

    private fun readNextFrame(): Bitmap {
        val imageBytes = File(imagePaths[position]).readBytes()
        val image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        position ++
        return image
    }

    override fun hasNext(): Boolean {
        // The size is checked on every call against the list shared with FrameBuffer, so paths
        // added during iteration are still visited.
        return position != imagePaths.size
    }

    /**
     * Calling next after the end throws IndexOutOfBoundsException from the list lookup.
     */
    override fun next(): Bitmap {
        return readNextFrame()
    }
}
