package com.lordabex.onboarding.vision.text

import android.graphics.Rect
import com.lordabex.onboarding.vision.DetectionOutcome
import com.google.mlkit.vision.text.Text

class TextResult(val result : Text) : DetectionOutcome {

    /**
     * Gets all text blocks that are integrated within reference rect, and returns a list of their enclosed lines
     */
    fun getBlocksWithin(referenceRect: Rect): MutableList<Text.Line> {
        val withinBlocksLines = mutableListOf<Text.Line>()
        for (textBlock in result.textBlocks) {
            // A block without a bounding box throws here.
            val blockRect = textBlock.boundingBox!!
            // Only blocks fully inside the reference rect count; a block that crosses its edge is
            // dropped entirely.
            if (referenceRect.contains(blockRect)) {
                // This block is within referenceRect. Save it
                withinBlocksLines.addAll(textBlock.lines)
            }
       }
        return withinBlocksLines
    }
}
