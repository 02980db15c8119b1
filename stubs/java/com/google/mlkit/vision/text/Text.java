// Stand-in for ML Kit text recognition's result (com.google.mlkit:text-recognition is served but its model
// runs only on a device, so the build takes this plain stand-in instead of the library): the members the
// project calls. The stand-in recognizer finds where the lines of print stand; it reads no characters, so
// each text is empty.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.List;

public class Text {
    private final List<TextBlock> textBlocks;

    Text(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public String getText() {
        // Always empty, as for blocks and lines below; ML Kit returns the recognized characters.
        return "";
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final Rect boundingBox;
        private final List<Line> lines;

        TextBlock(Rect boundingBox, List<Line> lines) {
            this.boundingBox = boundingBox;
            this.lines = lines;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public List<Line> getLines() {
            return lines;
        }

        public String getText() {
            return "";
        }
    }

    public static class Line {
        private final Rect boundingBox;

        Line(Rect boundingBox) {
            this.boundingBox = boundingBox;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public String getText() {
            return "";
        }
    }
}
