// Stand-in helper shared by the ML Kit stand-ins (face detection, text recognition, image labeling), which
// run only on a device: it reads the brightness of each pixel of an InputImage in the upright picture (the image
// turned by its rotation), whose coordinates ML Kit reports.
package com.google.mlkit.vision;

import android.graphics.Bitmap;

import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

public final class LumaPlane {
    /** Size of the upright picture. */
    public final int width;
    public final int height;
    private final int rotation;
    private final int bufferWidth;
    private final int bufferHeight;
    private final int[] luma;

    private LumaPlane(int bufferWidth, int bufferHeight, int rotation, int[] luma) {
        boolean turned = rotation == 90 || rotation == 270;
        this.width = turned ? bufferHeight : bufferWidth;
        this.height = turned ? bufferWidth : bufferHeight;
        this.rotation = rotation;
        this.bufferWidth = bufferWidth;
        this.bufferHeight = bufferHeight;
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

    /** Brightness at (u, v) of the upright picture. */
    public int at(int u, int v) {
        switch (rotation) {
            case 90: return luma[(bufferHeight - 1 - u) * bufferWidth + v];
            case 180: return luma[(bufferHeight - 1 - v) * bufferWidth + (bufferWidth - 1 - u)];
            case 270: return luma[u * bufferWidth + (bufferWidth - 1 - v)];
            default: return luma[v * bufferWidth + u];
        }
    }
}
