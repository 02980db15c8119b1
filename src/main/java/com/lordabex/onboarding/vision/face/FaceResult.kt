/*
 * Holds one face's box, head yaw and the frame's face count; the defaults describe no face.
 */
package com.lordabex.onboarding.vision.face

import android.graphics.Rect
import com.lordabex.onboarding.vision.DetectionOutcome

class FaceResult(val boundingBox : Rect = Rect(),
                 val yawAngle : Float = 0F,
                 val numberOfFaces : Int = 0) : DetectionOutcome
