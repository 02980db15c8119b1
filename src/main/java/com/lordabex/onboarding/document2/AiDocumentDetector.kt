/*
 * Classifies camera frames as document or background with an ML Kit custom image labeler whose
 * model comes from Firebase's model downloader under a named app. The labeler lives in the
 * companion and is shared by all instances, while each construction starts a new model fetch.
 * FrameProcessor drives the frames: detect hands each image to the labeler, and onSuccess turns
 * the top label into a DetectionResult for the caller's callback. Failures here are only logged.
 */
package com.lordabex.onboarding.document2

import android.content.Context
import android.util.Log
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.events.new_.common.debug.FirebaseDownloadModelException
import com.lordabex.onboarding.events.new_.common.debug.FirebaseDownloadModelFailed
import com.lordabex.onboarding.vision.DetectionOutcome
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.FrameProcessor
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.ml.modeldownloader.CustomModel
import com.google.firebase.ml.modeldownloader.CustomModelDownloadConditions
import com.google.firebase.ml.modeldownloader.DownloadType
import com.google.firebase.ml.modeldownloader.FirebaseModelDownloader
import com.google.mlkit.common.model.LocalModel
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.label.ImageLabel
import com.google.mlkit.vision.label.ImageLabeler
import com.google.mlkit.vision.label.ImageLabeling
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions
import java.io.IOException

class AiDocumentDetector(context: Context) : FrameProcessor<List<ImageLabel>>(context) {

    companion object {
        lateinit var labeler: ImageLabeler
        /**
         * Read from the registry once, when the companion first loads; if it is null then, no
         * download events are ever published.
         */
        private var listener: EventPublisher? = EventPublisherRegistry.getInstance()
        private var labelerClosed = false


        fun downloadModel() {
            val conditions =
                CustomModelDownloadConditions.Builder().build()

            try {
                // If no app with this name was initialised, getInstance throws, and the catch
                // below publishes an exception event rather than a download failure.
                val firebaseModelDownloaderInstance = FirebaseModelDownloader.getInstance(
                    FirebaseApp.getInstance(
                        "ONBOARDING_FIREBASE_APP"
                    )
                )

                // Uses a model already on the device when present, otherwise waits for the
                // download, and fetches updates in the background.
                firebaseModelDownloaderInstance
                    .getModel(
                        "document-background-classifier",
                        DownloadType.LOCAL_MODEL_UPDATE_IN_BACKGROUND,
                        conditions
                    )
                    .addOnSuccessListener { customModel: CustomModel ->
                        Log.d("DocumentDetectorProcess", "Document detector model downloaded")
                        // A success builds the labeler when there is none or it was closed; an
                        // open labeler is kept.
                        if (!this::labeler.isInitialized || labelerClosed) loadLabeler(customModel)
                    }
                    .addOnFailureListener { e: Exception ->
                        listener?.publish(FirebaseDownloadModelFailed(e.message.toString()))
                        Log.e("DocumentDetectorProcess", "Error while downloading a model: $e")
                    }
            } catch (e: Exception) {
                listener?.publish(FirebaseDownloadModelException(e.message.toString()))
            }
        }

        private fun loadLabeler(model: CustomModel) {
            val localModelBuilder = LocalModel.Builder().setAbsoluteFilePath(model.localFilePath!!)

            // With a 0.5 threshold and at most one result, the list is either empty or holds just
            // the top label; a top score of 0.42 gives an empty list.
            val options = CustomImageLabelerOptions.Builder(localModelBuilder.build())
                .setConfidenceThreshold(0.5f)
                .setMaxResultCount(1)
                .build()

            labeler = ImageLabeling.getClient(options)
            labelerClosed = false
        }
    }

    init {
        // Each new detector asks for the model again, even when another instance already holds an
        // open labeler.
        downloadModel()
    }

    /**
     * Any exception from the call, such as an unset labeler, becomes a failed task, so it reaches
     * FrameProcessor's failure path instead of the caller.
     */
    override fun detect(image: InputImage): Task<List<ImageLabel>> {
        return try {
            labeler.process(image)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    override fun stop() {
        super.stop()
        try {
            // The labeler is shared, so this closes it for every instance. It is marked closed,
            // so the next downloadModel replaces it.
            labelerClosed = true
            labeler.close()
        } catch (e: Exception) {
            Log.e("DocumentDetectorProcess", "Exception thrown while trying to close document detector!", e)
        }
    }

    override fun onSuccess(
        results: List<ImageLabel>,
        frameMetadata: FrameMetadata,
        callback: (DetectionOutcome) -> Unit
    ) {
        val prediction: DetectionCategory
        val confidence: Float
        // Only label index 1 counts as DOCUMENT and every other index as BACKGROUND, e.g. index 1
        // scored 0.87 gives DOCUMENT with 0.87; an empty list gives NOT_SURE with 0.
        if (results.isEmpty()) {
            prediction = DetectionCategory.NOT_SURE
            confidence = 0f
        } else {
            prediction = if (results.first().index == 1) DetectionCategory.DOCUMENT
            else DetectionCategory.BACKGROUND
            confidence = results.first().confidence
        }
        Log.d("DocumentDetectorProcess", "${prediction.name} ($confidence)")
        callback(DetectionResult(prediction, confidence))
    }

    /**
     * The caller's error callback already ran in FrameProcessor's failure listener; this only
     * logs.
     */
    override fun onFailure(e: Exception) {
        Log.e("DocumentDetectorProcess", "Document detection failed $e")
    }
}
