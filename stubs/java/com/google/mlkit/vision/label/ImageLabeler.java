// Stand-in for ML Kit's ImageLabeler with the project's two-class document model (background = 0,
// document = 1), which is not served and runs only on a device. It judges the crop the way the model is trained
// to: the share of the crop that paper covers is the document's confidence, the rest the background's. Paper is
// light (brightness above 200), and so is what lies on it (print, the photo): pixels with light ones on both sides in
// their row or in their column. Labels under the options' confidence threshold are dropped, the best comes first.
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.LumaPlane;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class ImageLabeler implements Closeable {
    private final ImageLabelerOptionsBase options;
    private boolean closed;

    ImageLabeler(ImageLabelerOptionsBase options) {
        this.options = options;
    }

    public Task<List<ImageLabel>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This labeler is already closed!"));
        }
        LumaPlane plane = LumaPlane.of(image);
        int[] rowFirst = new int[plane.height];
        int[] rowLast = new int[plane.height];
        int[] columnFirst = new int[plane.width];
        int[] columnLast = new int[plane.width];
        java.util.Arrays.fill(rowFirst, Integer.MAX_VALUE);
        java.util.Arrays.fill(rowLast, -1);
        java.util.Arrays.fill(columnFirst, Integer.MAX_VALUE);
        java.util.Arrays.fill(columnLast, -1);
        for (int y = 0; y < plane.height; y++) {
            for (int x = 0; x < plane.width; x++) {
                if (plane.at(x, y) > 200) {
                    rowFirst[y] = Math.min(rowFirst[y], x);
                    rowLast[y] = x;
                    columnFirst[x] = Math.min(columnFirst[x], y);
                    columnLast[x] = y;
                }
            }
        }
        long paper = 0;
        for (int y = 0; y < plane.height; y++) {
            for (int x = 0; x < plane.width; x++) {
                if (x >= rowFirst[y] && x <= rowLast[y] || y >= columnFirst[x] && y <= columnLast[x]) {
                    paper++;
                }
            }
        }
        // This share of paper pixels serves as the document confidence, not a model score as ML
        // Kit gives.
        float document = (float) paper / ((long) plane.width * plane.height);
        List<ImageLabel> labels = new ArrayList<>();
        // Both labels always exist before filtering, with fixed texts and indexes; ML Kit takes
        // its labels from the model.
        ImageLabel documentLabel = new ImageLabel("document", document, 1);
        ImageLabel backgroundLabel = new ImageLabel("background", 1f - document, 0);
        labels.add(document >= 0.5f ? documentLabel : backgroundLabel);
        labels.add(document >= 0.5f ? backgroundLabel : documentLabel);
        int max = options instanceof CustomImageLabelerOptions ? ((CustomImageLabelerOptions) options).getMaxResultCount() : 10;
        List<ImageLabel> result = new ArrayList<>();
        for (ImageLabel label : labels) {
            if (label.getConfidence() >= options.getConfidenceThreshold() && result.size() < max) {
                result.add(label);
            }
        }
        // The task is already complete, so the options' executor is never used, whereas ML Kit
        // runs the work on it.
        return Tasks.forResult(result);
    }

    @Override
    public void close() {
        closed = true;
    }
}
