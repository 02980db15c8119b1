/*
 * Wraps an ML Kit Text result and offers views of it filtered by a reference rectangle: lines,
 * line strings, joined text, words, word strings and a JSON summary. Filtering works on whole text
 * blocks. A block's lines count only when the block's bounding box lies fully inside the rect, so
 * a block that crosses the edge is dropped entirely. All the string and word helpers build on
 * getLinesInsideRect and share that rule. The JSON method repeats the same filter and reports each
 * line's position relative to the rect's top-left corner.
 */
package com.lordabex.onboarding.mlkit.textrecognition

import android.graphics.Rect
import com.lordabex.onboarding.mlkit.MlKitProcessorResult
import com.google.mlkit.vision.text.Text
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TextResult (var result: Text) : MlKitProcessorResult {


    /**
     * Checks only the full recognized string, not the block list.
     */
    fun isNotEmpty(): Boolean {
        return this.result.text.isNotEmpty()
    }

    /**
     * Keeps block order, then line order within each block.
     */
    fun getLines(): List<Text.Line> {
        val lines = ArrayList<Text.Line>()

        for (textBlock in this.result.textBlocks) {
            lines.addAll(textBlock.lines)
        }

        return lines
    }

    fun getLinesInsideRect(referenceRect: Rect): List<Text.Line> {
        val lines = ArrayList<Text.Line>()

        for (textBlock in this.result.textBlocks) {
            // Rect.contains accepts a box inside the rect or equal to it. An empty referenceRect
            // contains nothing, so the result is then empty.
            if (referenceRect.contains(textBlock.boundingBox!!)) {
                lines.addAll(textBlock.lines)
            }
        }

        return lines
    }

    /*
        Get all lines inside a rect as a List<String>
     */
    fun getStringLinesInsideRect(referenceRect: Rect): List<String> {
        val textList = getLinesInsideRect(referenceRect)
        val resultList = ArrayList<String>()

        for (line in textList) {
            resultList.add(line.text)
        }

        return resultList
    }

    /*
        Get all lines inside a rect as a joined String
     */
    fun getStringTextInsideRect(referenceRect: Rect): String {
        // Lines "A" and "B" give "A\nB"; with no matching lines the result is an empty string.
        return getStringLinesInsideRect(referenceRect).joinToString("\n")
    }

    /** getWordsInsideRect
     *
     * Get all words inside a given rect as a List<Elements>
     *
     * Get all lines inside rect using getLinesInsideRect and then get all words/elements using
     * the elements attribute of each Line.
     */
    fun getWordsInsideRect(referenceRect: Rect): List<Text.Element> {
        val textList = getLinesInsideRect(referenceRect)
        val resultList = ArrayList<Text.Element>()

        for (line in textList) {
            // Words keep the order of their lines, and each line's elements keep their own order.
            resultList.addAll(line.elements)
        }

        return resultList
    }

    fun getStringWordsInsideRect(referenceRect: Rect): List<String> {
        val textList = getWordsInsideRect(referenceRect)
        val resultList = ArrayList<String>()

        for (element in textList) {
            resultList.add(element.text)
        }

        return resultList
    }

    /** getFormattedTextFieldsInsideRect
     *
     *  Get JSON with formatted OCR results inside a given rect.
     *
     */
    @Throws(JSONException::class)
    fun getFormattedTextFieldsInsideRect(referenceRect: Rect): JSONObject {
        var textBlockList = this.result.textBlocks
        var rootObject = JSONObject()
        var linesArray = JSONArray()

        for (textBlock in textBlockList) {
            if (referenceRect.contains(textBlock.boundingBox!!)) {
                for (line in textBlock.lines) {
                    // The template fixes the set of keys and their defaults before real values
                    // overwrite them.
                    var ob = JSONObject("""{
                                                "text": "",
                                                "score": null,
                                                "x": 0,
                                                "y": 0,
                                                "w": 0,
                                                "h": 0
                                              }
                                            """)

                    // OCR TEXT
                    ob.put("text", line.text)
                    ob.put("score", line.confidence)
                    // A line box with left 150 and top 80 inside a rect with left 100 and top 50
                    // gives x 50 and y 30. Putting null removes the key in org.json, so a line
                    // without a box loses x, y, w and h.
                    ob.put("x", line.boundingBox?.let { it.left - referenceRect.left })
                    ob.put("y", line.boundingBox?.let { it.top - referenceRect.top })
                    // Width and height are copied unchanged because they do not depend on the
                    // rect's origin.
                    ob.put("w", line.boundingBox?.width())
                    ob.put("h", line.boundingBox?.height())

                    linesArray.put(ob)
                }
            }
        }

        // The output is shaped {"lines": [...]}, and the array is empty when no block fits.
        rootObject.put("lines", linesArray)
        return rootObject
    }
}
