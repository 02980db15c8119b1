/*
 * Draws a rectangular guide. It fills the whole view outside guidesRect with highlightColor and
 * strokes the rect's edge in a valid or an invalid color. Both setGuidesRect variants read the
 * parent's current size and get the rect from CaptureGuidesKt.getGuidesRect. They also record that
 * size for getCanvasSize. guidesRect must be set before the first draw, because drawing reads its
 * edges.
 */
package com.lordabex.onboarding.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ContentFrameLayout;

import com.lordabex.onboarding.ColorResources;
import com.lordabex.onboarding.ux.CaptureGuidesKt;
import com.lordabex.onboarding.ux.GuidesOrientation;

public class GuideView extends View {
    /**
     * Loaded in a field initializer, which runs after super(context), so getResources is
     * available. GuideScreen.setHighlightColor replaces it.
     */
    public int highlightColor = this.getResources().getColor(ColorResources.guideMask);
    private Paint paint;
    private boolean valid = false;
    /**
     * These hold the parent size recorded at the last setGuidesRect call, or 0 before any call.
     */
    private int canvasWidth;
    private int canvasHeight;
    private Rect guidesRect = null;
    private int strokeWidth;
    private int rightColor;
    private int wrongColor;

    public GuideView(Context context, DisplayMetrics displayMetrics) {
        super(context);
        this.rightColor = this.getResources().getColor(ColorResources.guideValid);
        this.wrongColor = this.getResources().getColor(ColorResources.guideInvalid);
        // 6 dp converted to pixels and truncated to an int.
        this.strokeWidth = (int)(6.0F * displayMetrics.density);
    }

    /**
     * The path is rebuilt from guidesRect on every draw, so a new rect shows on the next draw. The
     * steps are: a hairline stroke, then a clip to the area outside the rect, then the fill. The
     * thick stroke that follows is still clipped, so only its outer half shows.
     */
    private void setRightMask(Canvas canvas) {
        this.paint = new Paint(1);
        this.paint.setColor(this.rightColor);
        this.paint.setStrokeWidth(0.0F);
        this.paint.setStyle(Paint.Style.STROKE);
        Path outlinePath = new Path();
        RectF rectF = new RectF();
        rectF.set(this.guidesRect);
        outlinePath.addRect(rectF, Path.Direction.CCW);
        canvas.drawPath(outlinePath, this.paint);
        canvas.clipPath(outlinePath, Region.Op.DIFFERENCE);
        canvas.drawColor(this.highlightColor);
        this.paint = new Paint(1);
        this.paint.setColor(this.rightColor);
        this.paint.setStrokeWidth((float)this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(outlinePath, this.paint);
    }

    /**
     * Draws the same steps as setRightMask, using wrongColor.
     */
    private void setWrongMask(Canvas canvas) {
        this.paint = new Paint(1);
        this.paint.setColor(this.wrongColor);
        this.paint.setStrokeWidth(0.0F);
        this.paint.setStyle(Paint.Style.STROKE);
        Path outlinePath = new Path();
        RectF rectF = new RectF();
        rectF.set(this.guidesRect);
        outlinePath.addRect(rectF, Path.Direction.CCW);
        canvas.drawPath(outlinePath, this.paint);
        canvas.clipPath(outlinePath, Region.Op.DIFFERENCE);
        canvas.drawColor(this.highlightColor);
        this.paint = new Paint(1);
        this.paint.setColor(this.wrongColor);
        this.paint.setStrokeWidth((float)this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(outlinePath, this.paint);
    }

    public void setValid() {
        this.valid = true;
    }

    public void setInvalid() {
        this.valid = false;
    }

    /**
     * Returns 0 by 0 until setGuidesRect has seen a laid-out parent. GuideScreen checks for a
     * width of 0 to detect this.
     */
    public ResolutionSize getCanvasSize() {
        return new ResolutionSize(this.canvasWidth, this.canvasHeight);
    }

    /**
     * Null until setGuidesRect has been called.
     */
    public Rect getGuidesRect() {
        return this.guidesRect;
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
     * The parent must be a ContentFrameLayout. This method does not invalidate, so callers must
     * request the redraw.
     */
    public void setGuidesRect(GuidesOrientation guideOrientation) {
        FrameLayout parent = (ContentFrameLayout)this.getParent();
        this.canvasWidth = parent.getWidth();
        this.canvasHeight = parent.getHeight();
        this.guidesRect = CaptureGuidesKt.getGuidesRect(guideOrientation, this.canvasWidth, this.canvasHeight);
    }

    public void setGuidesRect(Float ratio) {
        FrameLayout parent = (ContentFrameLayout)this.getParent();
        this.canvasWidth = parent.getWidth();
        this.canvasHeight = parent.getHeight();
        this.guidesRect = CaptureGuidesKt.getGuidesRect(ratio, this.canvasWidth, this.canvasHeight);
    }
}
