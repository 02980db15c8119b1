/*
 * Holds a shared buffer size of 1024, computed as 4096 divided by 4.
 */
package com.lordabex.onboarding.analysis

internal val bufferSize = 4096 / 4
