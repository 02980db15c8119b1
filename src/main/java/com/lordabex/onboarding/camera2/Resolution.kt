package com.lordabex.onboarding.camera2

/**
 * Possible camera resolution heights
 */
enum class Resolution {
    /**
     * Declaration order sets each ordinal, so reordering changes ordinal values.
     */
    HIGH_RESOLUTION,
    STANDARD_RESOLUTION,
    LOW_RESOLUTION;

    /**
     * @return the actual resolution given the enum item
     */
    fun getHeight(): Int {
        return when (this) {
            // Heights are matched exactly against supported preview sizes by findBestPreviewWidth.
            HIGH_RESOLUTION -> 1080
            STANDARD_RESOLUTION -> 720
            LOW_RESOLUTION -> 480
        }
    }
}
