// Stand-in for Firebase ML's model downloader (not served): download conditions, none of which the stand-in needs.
package com.google.firebase.ml.modeldownloader;

public class CustomModelDownloadConditions {
    private CustomModelDownloadConditions() {
    }

    /**
     * No conditions can be set, unlike the SDK's builder.
     */
    public static class Builder {
        public CustomModelDownloadConditions build() {
            return new CustomModelDownloadConditions();
        }
    }
}
