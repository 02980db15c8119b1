// Stand-in for ML Kit image labeling's entry point (not served).
package com.google.mlkit.vision.label;

public final class ImageLabeling {
    private ImageLabeling() {
    }

    public static ImageLabeler getClient(ImageLabelerOptionsBase options) {
        return new ImageLabeler(options);
    }
}
