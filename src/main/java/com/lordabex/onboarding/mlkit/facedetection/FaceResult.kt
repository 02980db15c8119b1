/*
 * Holds the chosen face's box, head yaw and the frame's face count; the defaults mean no face was
 * found.
 */
package com.lordabex.onboarding.mlkit.facedetection

import android.graphics.Rect
import com.lordabex.onboarding.mlkit.MlKitProcessorResult

internal class FaceResult(
    var boundingBox: Rect = Rect(), var yawAngle: Float = 0f, var numberOfFaces: Int = 0
) : MlKitProcessorResult
