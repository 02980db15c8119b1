/*
 * Calls must run in order: start once, createFrame for each image, then releaseVideoCodec to flush
 * and free the encoder, and releaseMuxer last. queue feeds input stamped from the shared
 * frameIndex. drain moves output into the muxer, adding the track and starting the muxer when the
 * encoder first reports its format. Until trackIndex is set, samples aren't written and the muxer
 * isn't stopped.
 */
package com.lorsalor.encoder

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.IOException

/**
 * Encodes images into the video of a [MuxerConfig]: each image is scaled to the frame size, turned into YUV 4:2:0
 * (NV12) and queued [MuxerConfig.framesPerImage] times into the encoder, whose output goes into the MP4 muxer.
 * An [encoder] may be handed in; without one the builder creates one for the config's MIME type.
 */
public class FrameBuilder(
    private val context: Context,
    private val muxerConfig: MuxerConfig,
    private var encoder: MediaCodec?
) {
    private var muxer: MediaMuxer? = muxerConfig.muxer
    private var trackIndex = -1
    private var frameIndex = 0L
    private val bufferInfo = MediaCodec.BufferInfo()

    /** Configures and starts the encoder; an encoder that can't be had is reported as an [IOException]. */
    @Throws(IOException::class)
    public fun start() {
        val format = MediaFormat.createVideoFormat(muxerConfig.mimeType, muxerConfig.videoWidth, muxerConfig.videoHeight)
        // Semi-planar YUV 4:2:0 matches what toNv12 writes: the Y plane, then U and V interleaved.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
        format.setInteger(MediaFormat.KEY_BIT_RATE, muxerConfig.bitrate)
        format.setFloat(MediaFormat.KEY_FRAME_RATE, muxerConfig.framesPerSecond)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, muxerConfig.iFrameInterval)
        try {
            val codec = encoder ?: MediaCodec.createEncoderByType(muxerConfig.mimeType)
            encoder = codec
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            if (muxer == null) {
                muxer = MediaMuxer(muxerConfig.file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            }
        } catch (e: IllegalStateException) {
            // Any existing encoder is released and cleared before the IOException goes up.
            encoder?.release()
            encoder = null
            throw IOException("The encoder for ${muxerConfig.mimeType} can't be started", e)
        } catch (e: IllegalArgumentException) {
            encoder?.release()
            encoder = null
            throw IOException("The encoder for ${muxerConfig.mimeType} can't be started", e)
        }
    }

    /** Queues the image (a [Bitmap]) for [MuxerConfig.framesPerImage] frames. */
    public fun createFrame(image: Any) {
        // A non-Bitmap throws ClassCastException. Scaling to the exact video size fixes the buffer
        // size: 320×240 gives 115200 bytes.
        val frame = Bitmap.createScaledBitmap(image as Bitmap, muxerConfig.videoWidth, muxerConfig.videoHeight, true)
        val yuv = toNv12(frame)
        // Each copy gets its own timestamp, and draining after each one frees output buffers for
        // the next queue.
        repeat(muxerConfig.framesPerImage) {
            queue(yuv, 0)
            drain(false)
        }
    }

    /** Ends the stream, takes the encoder's last output and releases the encoder. */
    public fun releaseVideoCodec() {
        val codec = encoder ?: return
        queue(ByteArray(0), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        drain(true)
        codec.stop()
        codec.release()
        encoder = null
    }

    /** Closes the MP4 file. */
    public fun releaseMuxer() {
        muxer?.let {
            // The muxer starts only together with addTrack, so a negative trackIndex means there
            // is nothing to stop.
            if (trackIndex >= 0) it.stop()
            it.release()
        }
        muxer = null
    }

    private fun queue(data: ByteArray, flags: Int) {
        val codec = encoder!!
        val index = codec.dequeueInputBuffer(TIMEOUT_US)
        // When no input buffer frees within TIMEOUT_US, this data is not queued and frameIndex
        // doesn't advance.
        if (index < 0) return
        val buffer = codec.getInputBuffer(index)!!
        buffer.clear()
        buffer.put(data)
        // Microseconds from the frame count: at 10 fps, frame 3 is at 300000. The rate is
        // truncated (29.97 becomes 29) and kept at 1 or more, so there is no division by zero.
        val presentationUs = frameIndex * 1_000_000L / muxerConfig.framesPerSecond.toLong().coerceAtLeast(1)
        codec.queueInputBuffer(index, 0, data.size, presentationUs, flags)
        frameIndex++
    }

    private fun drain(endOfStream: Boolean) {
        val codec = encoder!!
        while (true) {
            val index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
            when {
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    trackIndex = muxer!!.addTrack(codec.outputFormat)
                    muxer!!.start()
                }
                index >= 0 -> {
                    val output = codec.getOutputBuffer(index)!!
                    // Codec-config buffers are not written as samples; the muxer takes that data
                    // from the format given to addTrack.
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) bufferInfo.size = 0
                    if (bufferInfo.size > 0 && trackIndex >= 0) {
                        output.position(bufferInfo.offset)
                        output.limit(bufferInfo.offset + bufferInfo.size)
                        muxer!!.writeSampleData(trackIndex, output, bufferInfo)
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
                // When the stream isn't ending, an empty poll returns so that the caller can queue
                // more input.
                !endOfStream -> return
                index != MediaCodec.INFO_TRY_AGAIN_LATER -> Unit
                else -> if (++idleRounds > MAX_IDLE_ROUNDS) return
            }
        }
    }

    /**
     * Counts empty polls while draining for end of stream; after 50 polls of at most 10 ms each,
     * drain stops waiting.
     */
    private var idleRounds = 0

    /**
     * Alpha is ignored. The integer coefficients are the BT.601 limited-range conversion: white
     * (255,255,255) gives Y 235, U 128, V 128.
     */
    private fun toNv12(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val yuv = ByteArray(w * h * 3 / 2)
        var uv = w * h
        for (y in 0 until h) {
            for (x in 0 until w) {
                val p = pixels[y * w + x]
                val r = (p shr 16) and 0xff
                val g = (p shr 8) and 0xff
                val b = p and 0xff
                yuv[y * w + x] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).coerceIn(0, 255).toByte()
                // One U,V pair for each 2×2 block, taken at its top-left pixel; the bound check
                // keeps writes inside the array when a dimension is odd.
                if (y % 2 == 0 && x % 2 == 0 && uv + 1 < yuv.size) {
                    yuv[uv++] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                    yuv[uv++] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                }
            }
        }
        return yuv
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
        const val MAX_IDLE_ROUNDS = 50
    }
}
