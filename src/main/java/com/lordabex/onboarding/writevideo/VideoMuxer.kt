/*
 * Encodes a sequence of frames into a video file through an external FrameBuilder, and offers a
 * check for whether the device has an encoder for a MIME type. A VideoMuxer holds the target file,
 * a MuxerConfig and an optional completion listener. mux starts the builder and feeds every item
 * of the iterable as a frame. It then releases the codec and the muxer, notifies the listener and
 * returns a result object.
 */
package com.lordabex.onboarding.writevideo

import android.content.Context
import android.media.MediaCodecList
import android.util.Log
import com.lorsalor.encoder.FrameBuilder
import com.lorsalor.encoder.MuxerConfig
import com.lorsalor.encoder.MuxingCompletionListener
import com.lorsalor.encoder.MuxingError
import com.lorsalor.encoder.MuxingResult
import com.lorsalor.encoder.MuxingSuccess
import java.io.File
import java.io.IOException

@Suppress("unused")
class VideoMuxer {
    private val context: Context
    private val file: File
    private var muxerConfig: MuxerConfig
    private var muxingCompletionListener: MuxingCompletionListener? = null

    constructor(context: Context, file: File) {
        this.context = context
        this.file = file
        this.muxerConfig = MuxerConfig(file)
    }

    /**
     * Delegation first builds a default config from config.file, then replaces it with the given
     * config.
     */
    constructor(context: Context, config: MuxerConfig) : this(context, config.file) {
        muxerConfig = config
    }

    /**
     * Only the config changes; the file reported on success stays the one fixed at construction.
     */
    fun setMuxerConfig(config: MuxerConfig) {
        muxerConfig = config
    }

    /**
     * Items are passed unchanged to createFrame, so any Iterable, such as an ImagesContainer,
     * fits.
     */
    fun mux(imageList: Iterable<Any>): MuxingResult {
        Log.d(TAG, "Generating video at ${muxerConfig.framesPerSecond} fps")
        val builder = FrameBuilder(context, muxerConfig, null)
        // Only an IOException from start is caught: the listener gets onVideoError and a
        // MuxingError returns before any frame is queued.
        try {
            builder.start()
        } catch (e: IOException) {
            Log.e(TAG, "Start Encoder Failed")
            e.printStackTrace()
            muxingCompletionListener?.onVideoError(e)
            return MuxingError("Start encoder failed", e)
        }
        for ((index, what) in imageList.withIndex()) {
            Log.d(TAG, "Queueing frame $index")
            builder.createFrame(what)
        }
        builder.releaseVideoCodec()
        builder.releaseMuxer()
        // Success is reported whenever the loop finishes; exceptions thrown by createFrame or by
        // the release calls propagate uncaught.
        muxingCompletionListener?.onVideoSuccessful(file)
        return MuxingSuccess(file)
    }

    fun setOnMuxingCompletedListener(muxingCompletionListener: MuxingCompletionListener) {
        this.muxingCompletionListener = muxingCompletionListener
    }

    companion object {
        private val TAG = VideoMuxer::class.java.simpleName
    }
}

/**
 * Scans only regular codecs, skipping decoders, and returns on the first exact, case-sensitive
 * type match.
 */
fun isCodecSupported(mimeType: String): Boolean {
    for (codecInfo in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
        if (codecInfo.isEncoder) {
            for (type in codecInfo.supportedTypes) {
                if (type == mimeType) {
                    return true
                }
            }
        }
    }
    return false
}
