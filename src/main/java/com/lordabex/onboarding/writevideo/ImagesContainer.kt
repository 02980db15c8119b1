/*
 * Contract for collecting camera frames from raw bytes plus metadata and replaying them as
 * bitmaps. Each implementation decides where frames are stored and when enough have been
 * collected.
 */
package com.lordabex.onboarding.writevideo

import android.graphics.Bitmap
import com.lordabex.onboarding.mlkit.FrameMetadata

interface ImagesContainer : Iterable<Bitmap> {

    fun add(imageData: ByteArray, frameMetadata: FrameMetadata)

    fun isCompleted(): Boolean

    fun getSize(): Int

    override fun iterator(): Iterator<Bitmap>

    fun release()
}
