package com.lorsalor.encoder

import java.io.File

/**
 * Packages the result of a successful encoding
 *
 * @property file The video file
 */
public data class MuxingSuccess(val file: File) : MuxingResult
