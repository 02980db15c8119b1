/*
 * Finds faces in camera frames with the ML Kit face detector and reports only the largest one.
 * Each instance builds its own detector in fast mode with landmarks, contours and classification
 * turned off; detectInImage hands frames to it, and onSuccess picks the face with the biggest
 * bounding-box area and sends it through the callback along with the total face count. stop closes
 * this instance's detector.
 */
package com.lordabex.onboarding.mlkit.facedetection

import android.content.Context
import android.util.Log
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.mlkit.MlKitProcessorResult
import com.lordabex.onboarding.mlkit.VisionProcessorBase
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

internal class FaceDetectorProcessor(context: Context) :
    VisionProcessorBase<List<Face>>(context) {

    private val detector: FaceDetector

    init {
        val options =
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .build()

        detector = FaceDetection.getClient(options)
    }

    override fun onSuccess(
        results: List<Face>,
        frameMetadata: FrameMetadata,
        callback: (result: MlKitProcessorResult) -> Unit
    ) {
        // An empty result list sends this default: an empty box, yaw 0 and a face count of 0.
        var bestFaceResult: FaceResult = FaceResult()
        if (results.isNotEmpty()) {
            var biggestFaceArea = 0;
            for (face in results) {
                val faceArea =
                    (face.boundingBox.bottom - face.boundingBox.top) * (face.boundingBox.right - face.boundingBox.left)
                // Strict comparison keeps the earlier face on a tie; for boxes of 100x120 (12000)
                // and 80x80 (6400), the first is chosen and numberOfFaces is 2.
                if (faceArea > biggestFaceArea) {
                    biggestFaceArea = faceArea
                    bestFaceResult = FaceResult(
                        face.boundingBox,
                        face.headEulerAngleY,
                        results.size
                    ) //a weird naming, head Y is the yaw angle of the head
                }
            }
        }

        callback(bestFaceResult)
    }

    override fun stop() {
        super.stop()
        detector.close()
    }

    override fun detectInImage(image: InputImage): Task<List<Face>> {
        return detector.process(image)
    }

    override fun onFailure(e: Exception) {
        Log.e("VisionProcessorBase", "Face detection failed $e")
    }
}
