// Stand-in for ML Kit text recognition's entry point (see Text.java for why the library is not used).
package com.google.mlkit.vision.text;

public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        // The options are ignored.
        return new TextRecognizer();
    }
}
