/*
 * Classifies camera frames as document or background with a custom image-labeling model fetched
 * through the Firebase model downloader. Constructing a processor starts a download, and a
 * successful download builds a labeler kept in the companion object, so every instance shares one
 * labeler and one closed flag. detectInImage sends frames through that labeler, and onSuccess
 * turns the top label into a DocumentResult handed to the caller's callback. stop closes the
 * shared labeler, and only a later successful download opens a new one.
 */
package com.lordabex.onboarding.mlkit.documentdetection

import android.content.Context
import android.util.Log
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.events.new_.common.debug.FirebaseDownloadModelException
import com.lordabex.onboarding.events.new_.common.debug.FirebaseDownloadModelFailed
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.mlkit.MlKitProcessorResult
import com.lordabex.onboarding.mlkit.VisionProcessorBase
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

internal class DocumentDetectorProcessor(context: Context) : VisionProcessorBase<List<ImageLabel>>(context) {
    companion object {
        const val TAG = "DocumentDetectorProcess"
        private const val MODEL_NAME = "document-background-classifier"
        /**
         * Nullable, and every publish goes through a safe call, so failure events are dropped
         * while it is null.
         */
        private var publisher: IEventPublisher? = EventPublisher.getInstance()
        /**
         * Shared by all processors; reading it before the first model load throws, since it is
         * lateinit.
         */
        lateinit var labeler: ImageLabeler
        /**
         * Volatile so a change made on one thread is visible to a check made on another.
         */
        @Volatile
        private var labelerClosed = false

        /**
         * Does nothing before any labeler has been loaded or after it is closed; the flag is set
         * before close, so a repeated stop never closes it twice.
         */
        private fun closeLabeler() {
            if (this::labeler.isInitialized && !labelerClosed) {
                labelerClosed = true
                labeler.close()
            }
        }

        /**
         * LOCAL_MODEL_UPDATE_IN_BACKGROUND returns a model already on the device when there is one
         * and fetches newer versions in the background; the default conditions add no network or
         * charging limits.
         */
        fun downloadModel() {
            val conditions = CustomModelDownloadConditions.Builder().build()
            try {
                // FirebaseApp.getInstance throws when no app with this name has been initialized,
                // and that exception is caught below instead of reaching the constructor.
                FirebaseModelDownloader.getInstance(FirebaseApp.getInstance("ONBOARDING_FIREBASE_APP"))
                    .getModel(MODEL_NAME, DownloadType.LOCAL_MODEL_UPDATE_IN_BACKGROUND, conditions)
                    .addOnSuccessListener { model ->
                        Log.d(TAG, "Document detector model downloaded")
                        // A later download never replaces a labeler that is already loaded and
                        // open, so a model fetched by a background update is not used here.
                        if (!this::labeler.isInitialized || labelerClosed) {
                            loadModel(model)
                        }
                    }
                    .addOnFailureListener { e ->
                        publisher?.publish(FirebaseDownloadModelFailed(e.message.toString()))
                        // The processor stays without a labeler here, so detectInImage keeps
                        // returning failed tasks.
                        Log.e(TAG, "Error while downloading a model: $e")
                    }
            } catch (e: Exception) {
                // When the exception has no message, the published text is the string "null".
                publisher?.publish(FirebaseDownloadModelException(e.message.toString()))
            }
        }

        private fun loadModel(model: CustomModel) {
            // The !! requires the downloaded model to carry a local file path and throws
            // otherwise.
            val localModel = LocalModel.Builder().setAbsoluteFilePath(model.localFilePath!!).build()
            // Labels scoring under 0.5 are dropped, so a frame whose top label scores 0.4 gives an
            // empty list, which onSuccess reports as NOT_SURE.
            val options = CustomImageLabelerOptions.Builder(localModel)
                .setConfidenceThreshold(0.5f)
                .setMaxResultCount(1) // Only the top label is used
                .build()
            labeler = ImageLabeling.getClient(options)
            // Clears the flag so a later stop closes this new labeler.
            labelerClosed = false
        }
    }

    init {
        // Every new processor starts a download; the model is loaded when no open labeler exists.
        downloadModel()
    }

    /**
     * Before any model has loaded, reading the lateinit labeler throws; the catch turns that into
     * a failed Task instead of letting it propagate.
     */
    override fun detectInImage(image: InputImage): Task<List<ImageLabel>> {
        return try {
            labeler.process(image)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    override fun onSuccess(
        results: List<ImageLabel>,
        frameMetadata: FrameMetadata,
        callback: (result: MlKitProcessorResult) -> Unit
    ) {

        // Only the single top label is examined, because the options limit results to one.
        var prediction: DocumentDetectorPrediction
        var predictionProbability: Float
        if (results.isEmpty()) {
            prediction = DocumentDetectorPrediction.NOT_SURE
            predictionProbability = 0f
        } else if (results.first().index == 1) {
            prediction = DocumentDetectorPrediction.DOCUMENT
            predictionProbability = results.first().confidence
        } else {
            prediction = DocumentDetectorPrediction.BACKGROUND
            predictionProbability = results.first().confidence
        }
        Log.d(TAG, "$prediction ($predictionProbability)")
        callback(DocumentResult(prediction, predictionProbability))
    }

    override fun onFailure(e: Exception) {
        // Only logged, so the callback gets no result for a failed frame.
        Log.e(TAG, "Document detection failed $e")
    }

    override fun stop() {
        super.stop()
        
        // Release ML Kit resources
        try {
            // Closes the shared labeler, which leaves it closed for every other instance until a
            // new processor reloads it.
            closeLabeler()
        } catch (e: IOException) {
            Log.e(TAG, "Exception thrown while trying to close document detector!", e)
        }
    }
}
