/*
 * Bundles the inputs a detector is created with: document side and properties, camera frame
 * metadata and the region of interest within the frame.
 */
package com.lordabex.onboarding.services.documentdetector.domain

import android.graphics.Rect
import com.lordabex.onboarding.api.DocumentProperties
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.mlkit.FrameMetadata

internal data class DocumentDetectorConfig(
    val side: DocumentSide,
    val documentProperties: DocumentProperties,
    val frameMetadata: FrameMetadata,
    val regionOfInterest: Rect
)
