/*
 * Bundles the card side, document settings, camera frame metadata and the region of interest that
 * detectors crop to or check against.
 */
package com.lordabex.onboarding.documentdetector.api

import android.graphics.Rect
import com.lordabex.onboarding.document.DocumentConfig
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.vision.FrameMetadata

data class DocumentDetectorConfig(val side: DocumentSide, val documentProperties: DocumentConfig, val frameMetadata: FrameMetadata, val regionOfInterest: Rect)
