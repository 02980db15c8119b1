/*
 * Grabs the frame at time 0 through MediaMetadataRetriever and never throws: a thrown exception
 * and a null frame both come back as a failed Result.
 */
package com.lordabex.onboarding.analysis

import android.app.Activity
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri

/**
 * Takes one frame, the first, from a video file.
 */
class VideoFrameLoader {
    fun load(activity: Activity, uri: Uri): Result<Bitmap> {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(activity, uri)
            val frame = retriever.getFrameAtTime(0)
            if (frame != null) Result.success(frame) else Result.failure(IllegalStateException("No frame in $uri"))
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            // Runs after success and failure alike, so the retriever is released even when
            // setDataSource throws.
            retriever.release()
        }
    }
}
