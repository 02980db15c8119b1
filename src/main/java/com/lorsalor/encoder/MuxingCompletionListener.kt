package com.lorsalor.encoder

import java.io.File

/** A listener for muxing callbacks */
public interface MuxingCompletionListener {
    /** Called when an error occurs */
    public fun onVideoError(error: Throwable)

    /** Called with the [file] of a successfully encoded video */
    public fun onVideoSuccessful(file: File)
}
