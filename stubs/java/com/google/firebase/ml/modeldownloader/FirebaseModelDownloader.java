// Stand-in for Firebase ML's model downloader (com.google.firebase:firebase-ml-modeldownloader is not served, and
// no model server is reached). Models are looked up in the app's files under ml_models/<name>.tflite, where a
// download would have put them; a missing model fails the task as a failed download does.
package com.google.firebase.ml.modeldownloader;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;

public class FirebaseModelDownloader {
    private final FirebaseApp app;

    private FirebaseModelDownloader(FirebaseApp app) {
        this.app = app;
    }

    /**
     * A new instance per call, where the SDK returns one per app.
     */
    public static FirebaseModelDownloader getInstance(FirebaseApp app) {
        return new FirebaseModelDownloader(app);
    }

    /**
     * downloadType and conditions are ignored, unlike the SDK.
     */
    public Task<CustomModel> getModel(String modelName, DownloadType downloadType, CustomModelDownloadConditions conditions) {
        File model = new File(new File(app.getApplicationContext().getFilesDir(), "ml_models"), modelName + ".tflite");
        if (!model.isFile()) {
            return Tasks.forException(new FileNotFoundException("Model " + modelName + " is not downloaded"));
        }
        return Tasks.forResult(new CustomModel(model.getAbsolutePath()));
    }
}
