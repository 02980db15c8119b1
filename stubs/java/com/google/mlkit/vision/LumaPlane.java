// Stand-in helper shared by the ML Kit stand-ins (face detection, text recognition, image labeling), which
// run only on a device: it reads the brightness of each pixel of an InputImage and maps boxes to upright
// image coordinates (rotated by the image's rotation), as ML Kit reports them.
package com.google.mlkit.vision;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

public final class LumaPlane {
    public final int width;
    public final int height;
    public final int rotation;
    private final int[] luma;

    private LumaPlane(int width, int height, int rotation, int[] luma) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.luma = luma;
    }

    /** Brightness (0..255) of each pixel: the Y plane of an NV21/YV12 buffer, or the bitmap's luminance. */
    public static LumaPlane of(InputImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] luma = new int[w * h];
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                luma[i] = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            }
        } else {
            ByteBuffer buffer = image.getByteBuffer().duplicate();
            buffer.rewind();
            for (int i = 0; i < luma.length && buffer.hasRemaining(); i++) {
                luma[i] = buffer.get() & 0xff;
            }
        }
        return new LumaPlane(w, h, image.getRotationDegrees(), luma);
    }

    public int at(int x, int y) {
        return luma[y * width + x];
    }

    /** The box (in buffer coordinates, right/bottom exclusive) in the upright image. */
    public Rect upright(Rect r) {
        switch (rotation) {
            case 90: return new Rect(height - r.bottom, r.left, height - r.top, r.right);
            case 180: return new Rect(width - r.right, height - r.bottom, width - r.left, height - r.top);
            case 270: return new Rect(r.top, width - r.right, r.bottom, width - r.left);
            default: return new Rect(r);
        }
    }
}
