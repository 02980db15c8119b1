/*
 * Runs ML Kit Latin-script text recognition on frames and forwards each recognized Text,
 * unchanged, to the callback wrapped in a TextResult. The recognizer is created once in init and
 * reused for every detect call. Failures are only logged, so the callback does not run for that
 * frame.
 */
package com.lordabex.onboarding.vision.text

import android.content.Context
import android.util.Log
import com.lordabex.onboarding.vision.DetectionOutcome
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.FrameProcessor
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

class TextRecognitionProcessor(context: Context) : FrameProcessor<Text>(context) {
    private val textRecognizer: TextRecognizer

    init {
        textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    override fun detect(image: InputImage): Task<Text> {
        return textRecognizer.process(image)
    }

    override fun onSuccess(
        results: Text,
        frameMetadata: FrameMetadata,
        callback: (DetectionOutcome) -> Unit
    ) {
        // frameMetadata is ignored here; any filtering of blocks happens later through TextResult.
        callback(TextResult(results))
    }

    override fun onFailure(e: Exception) {
        Log.w(TAG, "Text detection failed.$e")
    }

    companion object {
        private const val TAG = "TextRecProc"
    }
}
