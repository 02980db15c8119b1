// Stand-in for Firebase ML's downloaded model (not served): the member the project calls.
package com.google.firebase.ml.modeldownloader;

public class CustomModel {
    private final String localFilePath;

    CustomModel(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }
}
