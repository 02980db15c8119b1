package com.lorsalor.encoder

/**
 * Describes an error in video encoding.
 *
 * @property message A human-readable error message
 * @property exception The exception that caused the error
 */
public data class MuxingError(val message: String, val exception: Exception) : MuxingResult
