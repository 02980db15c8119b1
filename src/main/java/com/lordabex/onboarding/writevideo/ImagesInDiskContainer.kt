/*
 * Stores each added frame as a rotated image file and keeps only the file paths in memory.
 * Iteration decodes those files one at a time through ImagesInDiskContainerIterator, and release
 * deletes them.
 */
package com.lordabex.onboarding.writevideo

import android.content.Context
import android.graphics.Bitmap
import com.lordabex.onboarding.camera.domain.CameraHelper
import com.lordabex.onboarding.mlkit.BitmapUtils
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.utils.deleteFile

class ImagesInDiskContainer(val context: Context, val frameMetadata: FrameMetadata) : ImagesContainer {
    private val imagePaths = ArrayList<String>()

    override fun add(imageData: ByteArray, frameMetadata: FrameMetadata) {
        val imageFile = CameraHelper.getOutputMediaFile(3, context)
        // A null rotation result throws here, before anything is written or recorded.
        val data = BitmapUtils.rotateByteArray(imageData, frameMetadata)!!
        imageFile.writeBytes(data)
        imagePaths.add(imageFile.path)
    }

    override fun iterator(): Iterator<Bitmap> =
        ImagesInDiskContainerIterator(imagePaths)

    override fun release() {
        imagePaths.forEach {
            deleteFile(it)
        }
    }

    /**
     * Completes once more than 14 paths are stored, that is, at the 15th frame; add keeps writing
     * frames after that.
     */
    override fun isCompleted(): Boolean =
        imagePaths.size > 14

    override fun getSize(): Int =
        imagePaths.size

}
