/*
 * Walks a shared list of image file paths in order, reading and decoding one file per next call so
 * frames are decoded only on demand.
 */
package com.lordabex.onboarding.writevideo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

class ImagesInDiskContainerIterator(private val imagePaths: ArrayList<String>) : Iterator<Bitmap> {

    var index = 0

    /**
     * The list reference is shared with the container, so paths appended during iteration are
     * visited too.
     */
    override fun hasNext(): Boolean =
        index != imagePaths.size

    override fun next(): Bitmap {
        val currentFrame = getNextFrame()
        return currentFrame
    }

    private fun getNextFrame(): Bitmap {
        val file = File(imagePaths[index])
        val imageData = file.readBytes()
        val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        // Index advances only after the read and decode return.
        index++
        return bitmap
    }

}
