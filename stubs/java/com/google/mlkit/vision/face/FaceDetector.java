// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection is not served; the model runs only on a
// device). It finds the face that the stand-in camera shows: a region of mid-tone pixels (brightness 100..180,
// skin under the plain lighting of the stand-in frames) set against a darker background or lighter paper.
// The face box is the box of those pixels; the yaw comes from how far their centre of mass sits from the box's
// centre (a face turned aside shows more of one cheek). Fewer than 1% of the pixels: no face.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.LumaPlane;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class FaceDetector implements Closeable {
    private boolean closed;

    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        LumaPlane plane = LumaPlane.of(image);
        int left = plane.width, top = plane.height, right = -1, bottom = -1;
        long count = 0, sumX = 0;
        for (int y = 0; y < plane.height; y++) {
            for (int x = 0; x < plane.width; x++) {
                int v = plane.at(x, y);
                if (v >= 100 && v <= 180) {
                    count++;
                    sumX += x;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        // Reports at most one face, taken from one brightness band over the whole image; ML Kit
        // reports every face its model finds.
        if (count * 100 >= (long) plane.width * plane.height) {
            Rect box = new Rect(left, top, right + 1, bottom + 1);
            // Yaw is the pixels' centroid offset scaled to ±90 degrees, not a model estimate.
            float offset = ((float) sumX / count - box.exactCenterX()) / (box.width() / 2f);
            faces.add(new Face(box, offset * 90f));
        }
        return Tasks.forResult(faces);
    }

    @Override
    public void close() {
        closed = true;
    }
}
