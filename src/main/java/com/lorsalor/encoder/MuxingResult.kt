package com.lorsalor.encoder

/** Represents either a [MuxingError] or a [MuxingSuccess]. */
public interface MuxingResult
