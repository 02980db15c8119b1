package com.lorsalor.encoder

import android.media.MediaMuxer
import java.io.File

/**
 * Settings of one encoding: the output [file], the frame size, the codec's MIME type, how many video frames each
 * image lasts, the frame rate, the bit rate and the key-frame interval in seconds. A [muxer] already opened on the
 * file may be handed in; without one the [FrameBuilder] opens an MP4 muxer itself.
 */
public data class MuxerConfig(
    val file: File,
    val videoWidth: Int = 320,
    val videoHeight: Int = 240,
    val mimeType: String = "video/avc",
    val framesPerImage: Int = 1,
    val framesPerSecond: Float = 10f,
    val bitrate: Int = 1500000,
    val muxer: MediaMuxer? = null,
    val iFrameInterval: Int = 10
)
