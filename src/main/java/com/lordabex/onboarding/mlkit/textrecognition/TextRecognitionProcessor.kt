/*
 * Wraps ML Kit's default Latin-script text recognizer as a VisionProcessorBase<Text>.
 * detectInImage hands each InputImage to the recognizer and returns its Task. onSuccess wraps the
 * recognized Text in a TextResult and passes it to the caller's callback, and onFailure only logs.
 * The recognizer is created once per processor and is closed in stop.
 */
package com.lordabex.onboarding.mlkit.textrecognition

import android.content.Context
import android.util.Log
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.mlkit.MlKitProcessorResult
import com.lordabex.onboarding.mlkit.VisionProcessorBase
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.IOException

/** Processor for the text detector. */
class TextRecognitionProcessor(context: Context) : VisionProcessorBase<Text>(context) {
    /**
     * One client is built at construction and shared by detectInImage and stop for the processor's
     * whole lifetime.
     */
    private val textRecognizer: TextRecognizer =
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    override fun stop() {
        try {
            textRecognizer.close()
        } catch (e: IOException) {
            // The close failure is logged rather than rethrown, so stop never propagates the
            // IOException.
            Log.e(
                TAG,
                "Exception thrown while trying to close Text Detector: $e"
            )
        }
    }

    override fun detectInImage(image: InputImage): Task<Text> {
        return textRecognizer.process(image)
    }

    override fun onSuccess(results: Text, frameMetadata: FrameMetadata, callback: (MlKitProcessorResult)->Unit) {
        // frameMetadata is not used here; the whole Text result is handed on unfiltered.
        callback(TextResult(results))
    }

    override fun onFailure(e: Exception) {
        // No callback is invoked on failure, so the caller receives nothing for that frame.
        Log.w(TAG, "Text detection failed.$e")
    }

    companion object {
        private const val TAG = "TextRecProc"
    }
}
