/*
 * Keeps camera frames as JPEG files on disk and replays them as bitmaps. addFrame converts each
 * YUV frame with its metadata and records the file path. Iteration decodes the files in insertion
 * order through FrameIterator, and deleteFrames removes the files but leaves the path list
 * unchanged.
 */
package com.lordabex.onboarding.frames

import android.content.Context
import android.graphics.Bitmap
import com.lordabex.onboarding.analysis.deleteFile
import com.lordabex.onboarding.camera2.MediaFiles
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.ImageCropper

internal class FrameBuffer(private val context: Context, private val frameMetadata: FrameMetadata) : Iterable<Bitmap> {

    private val framePaths: ArrayList<String> = ArrayList()

    fun addFrame(imageData: ByteArray, frameMetadata: FrameMetadata) {
        val frameFile = MediaFiles.createMediaFile(3, context)
        val croppedFrame = ImageCropper.yuvToJpeg(imageData, frameMetadata)!!
        frameFile.writeBytes(croppedFrame)
        framePaths.add(frameFile.path)
    }

    val isFull: Boolean
        get() = framePaths.size > 14

    fun deleteFrames() {
        for (path in framePaths)
            deleteFile(path)
    }

    override operator fun iterator(): Iterator<Bitmap> {
        return FrameIterator(framePaths)
    }
}
