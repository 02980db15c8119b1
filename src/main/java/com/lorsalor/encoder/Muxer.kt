package com.lorsalor.encoder

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/** Checks if the provided [mimeType] is available on the device. */
public fun isCodecSupported(mimeType: String): Boolean =
    MediaCodecList(MediaCodecList.REGULAR_CODECS)
        .codecInfos
        .filter { it.isEncoder }
        .flatMap { it.supportedTypes.asList() }
        .any { it == mimeType }
