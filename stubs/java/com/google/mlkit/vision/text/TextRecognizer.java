// Stand-in for ML Kit's TextRecognizer (the served library's model runs only on a device). It finds the lines of
// print the way a reader's eye does: inside the box of light paper pixels (brightness above 200) a row belongs to
// a line when at least 5% of its pixels are dark ink (below 80); neighbouring ink rows make one line, boxed by its
// leftmost and rightmost ink. Lines closer than their own height make one block. Characters are not read.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.LumaPlane;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class TextRecognizer implements Closeable {
    private boolean closed;

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This recognizer is already closed!"));
        }
        LumaPlane plane = LumaPlane.of(image);
        int pl = plane.width, pt = plane.height, pr = -1, pb = -1;
        for (int y = 0; y < plane.height; y++) {
            for (int x = 0; x < plane.width; x++) {
                if (plane.at(x, y) > 200) {
                    pl = Math.min(pl, x);
                    pr = Math.max(pr, x);
                    pt = Math.min(pt, y);
                    pb = Math.max(pb, y);
                }
            }
        }
        List<Rect> lines = new ArrayList<>();
        Rect line = null;
        for (int y = pt; y <= pb; y++) {
            int ink = 0, left = pr, right = pl;
            for (int x = pl; x <= pr; x++) {
                if (plane.at(x, y) < 80) {
                    ink++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            // Lines are runs of rows with at least 5% ink across the paper width, found without a
            // model; ML Kit's model finds and reads them.
            if (ink * 20 >= pr - pl + 1 && ink > 0) {
                if (line == null) {
                    line = new Rect(left, y, right + 1, y + 1);
                    lines.add(line);
                } else {
                    line.union(left, y, right + 1, y + 1);
                }
            } else {
                line = null;
            }
        }
        List<Text.TextBlock> blocks = new ArrayList<>();
        List<Text.Line> current = new ArrayList<>();
        Rect blockBox = null;
        Rect previous = null;
        for (Rect r : lines) {
            // Blocks split where the gap exceeds the previous line's height, a fixed rule; ML Kit
            // groups lines with its model.
            if (previous != null && r.top - previous.bottom > previous.height()) {
                blocks.add(new Text.TextBlock(blockBox, current));
                current = new ArrayList<>();
                blockBox = null;
            }
            current.add(new Text.Line(r));
            if (blockBox == null) {
                blockBox = new Rect(r);
            } else {
                blockBox.union(r);
            }
            previous = r;
        }
        if (blockBox != null) {
            blocks.add(new Text.TextBlock(blockBox, current));
        }
        return Tasks.forResult(new Text(blocks));
    }

    @Override
    public void close() {
        closed = true;
    }
}
