/*
 * Dims the whole view except a face-shaped outline, and strokes that outline in a valid or an
 * invalid color. The constructor builds the outline path once, from the display size and a scale
 * factor. setValid and setInvalid pick the color, and clearBackground and setBackgroundMaskColor
 * change the dimming. None of these setters invalidate the view, so callers must request the
 * redraw. getCanvasSize reads the parent's size and needs the parent to be a ContentFrameLayout.
 */
package com.lordabex.onboarding.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ContentFrameLayout;

import com.lordabex.onboarding.ColorResources;

public class FaceOvalMaskView extends View {
    /**
     * These are updated only by getCanvasSize. They stay 0 until it is called.
     */
    public int canvasWidth;
    public int canvasHeight;
    private Paint paint;
    /**
     * Starts false, so the first draw uses the invalid color.
     */
    private boolean valid = false;
    /**
     * Filled everywhere outside the outline. It starts as black with alpha 180.
     */
    private int backgroundColor;
    /**
     * Each instance owns its path. The constructor appends a single closed outline to it.
     */
    private Path outlinePath = new Path();
    /**
     * 8 dp converted to pixels and truncated to an int.
     */
    private int strokeWidth;

    // Traces the face outline with cubic segments scaled from a 1440 px wide reference
    private void buildOutline(DisplayMetrics displayMetrics, float scale) {
        int screenWidth = displayMetrics.widthPixels;
        // Maps reference units to pixels, with different factors for the two axes. For example, a
        // 1440 px wide screen at scale 1 gives ratioX 3.4 and ratioY 3.2, and a 1080 px screen
        // gives 2.55 and 2.4.
        float ratioX = screenWidth * 3.4F / 1440.0F * scale;
        float ratioY = screenWidth * 3.2F / 1440.0F * scale;
        // The 196 by 286 reference box in pixels: 666.4 by 915.2 on a 1440 px screen at scale 1.
        float maskWidth = ratioX * 196.0F;
        float maskHeight = ratioY * 286.0F;
        float ovalX = -88.56F * ratioX + screenWidth / 2 - 98.0F;
        float ovalY = -167.0F * ratioY + displayMetrics.heightPixels / 2 - 143.0F;
        ovalX = (float)(ovalX + (196.0F - maskWidth) * 0.5D);
        ovalY = (float)(ovalY + (286.0F - maskHeight) * 0.5D);
        // Starts at the top point (185, 167) in reference units. It runs down the right side to x
        // 286, across the bottom at y 455, and up the left side near x 89, back to the start. At
        // 1440 px the start x is 85.696 + 629 = 714.696, close to the screen centre.
        outlinePath.moveTo(ovalX + 185.0F * ratioX, ovalY + 167.0F * ratioY);
        outlinePath.cubicTo(ovalX + 185.0F * ratioX, ovalY + 167.0F * ratioY, ovalX + 205.0F * ratioX, ovalY + 167.0F * ratioY, ovalX + 218.0F * ratioX, ovalY + 170.0F * ratioY);
        outlinePath.cubicTo(ovalX + 231.0F * ratioX, ovalY + 173.0F * ratioY, ovalX + 237.0F * ratioX, ovalY + 176.0F * ratioY, ovalX + 248.0F * ratioX, ovalY + 183.0F * ratioY);
        outlinePath.cubicTo(ovalX + 259.0F * ratioX, ovalY + 190.0F * ratioY, ovalX + 260.0F * ratioX, ovalY + 193.0F * ratioY, ovalX + 262.0F * ratioX, ovalY + 195.0F * ratioY);
        outlinePath.cubicTo(ovalX + 264.0F * ratioX, ovalY + 197.0F * ratioY, ovalX + 269.0F * ratioX, ovalY + 204.0F * ratioY, ovalX + 272.0F * ratioX, ovalY + 210.0F * ratioY);
        outlinePath.cubicTo(ovalX + 275.0F * ratioX, ovalY + 216.0F * ratioY, ovalX + 275.0F * ratioX, ovalY + 216.0F * ratioY, ovalX + 278.0F * ratioX, ovalY + 228.0F * ratioY);
        outlinePath.cubicTo(ovalX + 281.0F * ratioX, ovalY + 240.0F * ratioY, ovalX + 283.25F * ratioX, ovalY + 252.0F * ratioY, ovalX + 285.0F * ratioX, ovalY + 273.0F * ratioY);
        outlinePath.cubicTo(ovalX + 286.75F * ratioX, ovalY + 294.0F * ratioY, ovalX + 286.0F * ratioX, ovalY + 297.0F * ratioY, ovalX + 286.0F * ratioX, ovalY + 297.0F * ratioY);
        outlinePath.cubicTo(ovalX + 286.0F * ratioX, ovalY + 297.0F * ratioY, ovalX + 287.0F * ratioX, ovalY + 309.5F * ratioY, ovalX + 286.0F * ratioX, ovalY + 323.0F * ratioY);
        outlinePath.cubicTo(ovalX + 285.0F * ratioX, ovalY + 336.5F * ratioY, ovalX + 285.0F * ratioX, ovalY + 333.0F * ratioY, ovalX + 282.0F * ratioX, ovalY + 351.0F * ratioY);
        outlinePath.cubicTo(ovalX + 279.0F * ratioX, ovalY + 369.0F * ratioY, ovalX + 276.0F * ratioX, ovalY + 382.0F * ratioY, ovalX + 272.0F * ratioX, ovalY + 391.0F * ratioY);
        outlinePath.cubicTo(ovalX + 268.0F * ratioX, ovalY + 400.0F * ratioY, ovalX + 268.0F * ratioX, ovalY + 401.0F * ratioY, ovalX + 258.0F * ratioX, ovalY + 415.0F * ratioY);
        outlinePath.cubicTo(ovalX + 248.0F * ratioX, ovalY + 429.0F * ratioY, ovalX + 227.0F * ratioX, ovalY + 443.0F * ratioY, ovalX + 227.0F * ratioX, ovalY + 443.0F * ratioY);
        outlinePath.cubicTo(ovalX + 227.0F * ratioX, ovalY + 443.0F * ratioY, ovalX + 223.0F * ratioX, ovalY + 446.0F * ratioY, ovalX + 213.0F * ratioX, ovalY + 450.0F * ratioY);
        // ovalX + maskWidth equals 196 reference units here, because maskWidth is 196 * ratioX.
        outlinePath.cubicTo(ovalX + 203.0F * ratioX, ovalY + 454.0F * ratioY, ovalX + maskWidth, ovalY + 455.0F * ratioY, ovalX + 189.0F * ratioX, ovalY + 455.0F * ratioY);
        outlinePath.cubicTo(ovalX + 182.0F * ratioX, ovalY + 455.0F * ratioY, ovalX + 177.0F * ratioX, ovalY + 454.0F * ratioY, ovalX + 165.0F * ratioX, ovalY + 450.0F * ratioY);
        outlinePath.cubicTo(ovalX + 153.0F * ratioX, ovalY + 446.0F * ratioY, ovalX + 144.0F * ratioX, ovalY + 442.0F * ratioY, ovalX + 137.0F * ratioX, ovalY + 436.0F * ratioY);
        outlinePath.cubicTo(ovalX + 130.0F * ratioX, ovalY + 430.0F * ratioY, ovalX + 127.5F * ratioX, ovalY + 428.75F * ratioY, ovalX + 119.0F * ratioX, ovalY + 418.0F * ratioY);
        outlinePath.cubicTo(ovalX + 110.5F * ratioX, ovalY + 407.25F * ratioY, ovalX + 106.0F * ratioX, ovalY + 399.0F * ratioY, ovalX + 102.0F * ratioX, ovalY + 391.0F * ratioY);
        outlinePath.cubicTo(ovalX + 98.0F * ratioX, ovalY + 383.0F * ratioY, ovalX + 93.0F * ratioX, ovalY + 365.0F * ratioY, ovalX + 93.0F * ratioX, ovalY + 365.0F * ratioY);
        outlinePath.cubicTo(ovalX + 93.0F * ratioX, ovalY + 365.0F * ratioY, ovalX + 90.0F * ratioX, ovalY + 349.25F * ratioY, ovalX + 89.0F * ratioX, ovalY + 328.0F * ratioY);
        outlinePath.cubicTo(ovalX + 88.0F * ratioX, ovalY + 306.75F * ratioY, ovalX + 89.0F * ratioX, ovalY + 273.0F * ratioY, ovalX + 89.0F * ratioX, ovalY + 273.0F * ratioY);
        outlinePath.cubicTo(ovalX + 89.0F * ratioX, ovalY + 273.0F * ratioY, ovalX + 90.0F * ratioX, ovalY + 248.0F * ratioY, ovalX + 93.0F * ratioX, ovalY + 236.0F * ratioY);
        outlinePath.cubicTo(ovalX + 96.0F * ratioX, ovalY + 224.0F * ratioY, ovalX + 102.0F * ratioX, ovalY + 210.0F * ratioY, ovalX + 102.0F * ratioX, ovalY + 210.0F * ratioY);
        outlinePath.cubicTo(ovalX + 102.0F * ratioX, ovalY + 210.0F * ratioY, ovalX + 107.0F * ratioX, ovalY + 197.0F * ratioY, ovalX + 119.0F * ratioX, ovalY + 187.0F * ratioY);
        outlinePath.cubicTo(ovalX + 131.0F * ratioX, ovalY + 177.0F * ratioY, ovalX + 131.0F * ratioX, ovalY + 178.0F * ratioY, ovalX + 131.0F * ratioX, ovalY + 178.0F * ratioY);
        outlinePath.cubicTo(ovalX + 131.0F * ratioX, ovalY + 178.0F * ratioY, ovalX + 136.0F * ratioX, ovalY + 173.0F * ratioY, ovalX + 149.0F * ratioX, ovalY + 170.0F * ratioY);
        outlinePath.cubicTo(ovalX + 162.0F * ratioX, ovalY + 167.0F * ratioY, ovalX + 185.0F * ratioX, ovalY + 167.0F * ratioY, ovalX + 185.0F * ratioX, ovalY + 167.0F * ratioY);
        // Marks the contour closed, so that clipPath and drawPath treat it as an enclosed area.
        outlinePath.close();
    }

    /**
     * The outline is built once from the metrics passed in, so later size changes do not move it.
     * Calling buildOutline again would append a second contour to the same path.
     */
    public FaceOvalMaskView(Context context, DisplayMetrics displayMetrics, float scale) {
        super(context);
        this.backgroundColor = Color.argb(180, 0, 0, 0);
        this.buildOutline(displayMetrics, scale);
        this.strokeWidth = (int)(8.0F * displayMetrics.density);
    }

    /**
     * Paint(1) turns on anti-aliasing. First a width-0 hairline is drawn. The canvas is then
     * clipped to the area outside the outline and filled with backgroundColor, which leaves the
     * inside transparent. The clip stays active for the thick stroke, so only its outer half
     * shows.
     */
    private void setRightMask(Canvas canvas) {
        this.paint = new Paint(1);
        this.paint.setColor(this.getResources().getColor(ColorResources.faceOvalValid));
        this.paint.setStrokeWidth(0.0F);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(outlinePath, this.paint);
        canvas.clipPath(outlinePath, Region.Op.DIFFERENCE);
        canvas.drawColor(this.backgroundColor);
        this.paint = new Paint(1);
        this.paint.setColor(this.getResources().getColor(ColorResources.faceOvalValid));
        this.paint.setStrokeWidth((float)this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(outlinePath, this.paint);
    }

    /**
     * Draws the same steps as setRightMask, using the invalid color.
     */
    private void setWrongMask(Canvas canvas) {
        this.paint = new Paint(1);
        this.paint.setColor(this.getResources().getColor(ColorResources.faceOvalInvalid));
        this.paint.setStrokeWidth(0.0F);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(outlinePath, this.paint);
        canvas.clipPath(outlinePath, Region.Op.DIFFERENCE);
        canvas.drawColor(this.backgroundColor);
        this.paint = new Paint(1);
        this.paint.setColor(this.getResources().getColor(ColorResources.faceOvalInvalid));
        this.paint.setStrokeWidth((float)this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(outlinePath, this.paint);
    }

    /**
     * Fully transparent, so the next draw leaves no dimming outside the outline.
     */
    public void clearBackground() {
        this.backgroundColor = Color.argb(0, 0, 0, 0);
    }

    public void setValid() {
        this.valid = true;
    }

    public void setInvalid() {
        this.valid = false;
    }

    /**
     * Throws ClassCastException if the parent is not a ContentFrameLayout. It returns 0 by 0
     * before the parent has been laid out.
     */
    public ResolutionSize getCanvasSize() {
        FrameLayout parent = (ContentFrameLayout)this.getParent();
        this.canvasWidth = parent.getWidth();
        this.canvasHeight = parent.getHeight();
        return new ResolutionSize(this.canvasWidth, this.canvasHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.valid) {
            this.setRightMask(canvas);
        } else {
            this.setWrongMask(canvas);
        }

    }

    /**
     * Applied on the next onDraw. No redraw is requested here.
     */
    public void setBackgroundMaskColor(int color) {
        this.backgroundColor = color;
    }
}
