/*
 * Runs ML Kit face detection on frames and reduces each result to one FaceResult describing the
 * largest face. detect passes the image to a detector built once in init, and onSuccess picks the
 * face and hands it to the callback. onFailure only logs, so no callback fires for that frame, and
 * stop releases the detector.
 */
package com.lordabex.onboarding.vision.face

import android.content.Context
import android.util.Log
import com.lordabex.onboarding.vision.DetectionOutcome
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.FrameProcessor
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

class FaceDetectorProcessor(context: Context) :
    FrameProcessor<List<Face>>(context) {

    private val detector: FaceDetector

    init {
        // Only each face's box and head yaw are read, so landmarks, classification and contours
        // stay off and the fast mode is used.
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
            .build()

        detector = FaceDetection.getClient(options)
    }

    override fun detect(image: InputImage): Task<List<Face>> {
        return detector.process(image)
    }

    override fun onSuccess(
        results: List<Face>,
        frameMetadata: FrameMetadata,
        callback: (DetectionOutcome) -> Unit
    ) {
        // With no faces the callback still runs, receiving an empty box, zero yaw and a count of
        // zero.
        var faceResult: FaceResult = FaceResult()
        if (results.isNotEmpty()) {
            var area = 0
            for (face in results) {
                val detectedArea =
                    (face.boundingBox.bottom - face.boundingBox.top) * (face.boundingBox.right - face.boundingBox.left)
                // The strict comparison keeps the first of equally sized faces; e.g. boxes of
                // 100x80 (8000) then 50x50 (2500) yield the first, with numberOfFaces 2.
                if (detectedArea > area) {
                    area = detectedArea
                    faceResult =
                        FaceResult(face.boundingBox, face.headEulerAngleY, results.size)
                }
            }
        }
        callback(faceResult)
    }

    override fun onFailure(e: Exception) {
        Log.e("VisionProcessorBase", "Face detection failed $e")
    }

    override fun stop() {
        super.stop()
        detector.close()
    }
}
