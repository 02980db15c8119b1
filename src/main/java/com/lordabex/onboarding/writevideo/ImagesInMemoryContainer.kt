/*
 * Keeps decoded frames as bitmaps in memory and stops accepting them once the list exceeds
 * numberFramesToVideo. With the default of 14, it holds at most 15.
 */
package com.lordabex.onboarding.writevideo

import android.graphics.Bitmap
import com.lordabex.onboarding.mlkit.BitmapUtils
import com.lordabex.onboarding.mlkit.FrameMetadata

class ImagesInMemoryContainer : ImagesContainer {

    private var bitmaps = ArrayList<Bitmap>()

    /**
     * Mutable; changing it moves both the cap in add and the point where isCompleted turns true.
     */
    var numberFramesToVideo = 14

    override fun add(
        imageData: ByteArray,
        frameMetadata: FrameMetadata
    ) {
        // Checked before adding, so with 14 the list grows to 15 and later frames are silently
        // dropped.
        if (bitmaps.size > numberFramesToVideo)
            return
        // A null bitmap throws here.
        val bitmap = BitmapUtils.getBitmap(imageData, frameMetadata, 70, true)!!
        bitmaps.add(bitmap)
    }

    /**
     * True once more than numberFramesToVideo frames are held; the same rule as the disk
     * container.
     */
    override fun isCompleted(): Boolean =
        bitmaps.size > numberFramesToVideo

    override fun getSize(): Int =
        bitmaps.size

    override fun iterator(): Iterator<Bitmap> =
        bitmaps.iterator()

    override fun release() {
        // Swaps in a fresh list; iterators obtained earlier still walk the old one.
        bitmaps = ArrayList()
    }
}
