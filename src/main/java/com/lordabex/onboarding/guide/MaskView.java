/*
 * Strokes the edge of a rect given at construction, in a valid or an invalid color. Unlike
 * GuideView it fills nothing, so everything around the rect stays visible. setValid and setInvalid
 * only change the flag, and the caller must invalidate to redraw, as GuideOverlay.setValid does.
 */
package com.lordabex.onboarding.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.lordabex.onboarding.ColorResources;

public class MaskView extends View {
    public int highlightColor = this.getResources().getColor(ColorResources.guideMask);
    private Paint paint;
    private boolean valid = false;
    private int wrongColor;
    private int rightColor;
    private Rect guideRect = null;
    private int strokeWidth;

    public MaskView(Context context, DisplayMetrics displayMetrics, Rect rect) {
        super(context);
        this.rightColor = this.getResources().getColor(ColorResources.guideValid);
        this.wrongColor = this.getResources().getColor(ColorResources.guideInvalid);
        // Kept by reference and read on each draw, so changes the caller makes to this Rect object
        // show on the next draw.
        this.guideRect = rect;
        this.strokeWidth = (int)(6.0F * displayMetrics.density);
    }

    /**
     * Paint(1) turns on anti-aliasing. With no clip, the stroke straddles the rect's edge, half
     * inside and half outside.
     */
    private void setRightMask(Canvas canvas) {
        this.paint = new Paint(1);
        this.paint.setColor(this.rightColor);
        this.paint.setStrokeWidth(6.0F);
        this.paint.setStyle(Paint.Style.STROKE);
        Path outlinePath = new Path();
        RectF rectF = new RectF();
        rectF.set(this.guideRect);
        outlinePath.addRect(rectF, Path.Direction.CCW);
        canvas.drawPath(outlinePath, this.paint);
    }

    private void setWrongMask(Canvas canvas) {
        this.paint = new Paint(1);
        this.paint.setColor(this.wrongColor);
        this.paint.setStrokeWidth(6.0F);
        this.paint.setStyle(Paint.Style.STROKE);
        Path outlinePath = new Path();
        RectF rectF = new RectF();
        rectF.set(this.guideRect);
        outlinePath.addRect(rectF, Path.Direction.CCW);
        canvas.drawPath(outlinePath, this.paint);
    }

    public void setValid() {
        this.valid = true;
    }

    public void setInvalid() {
        this.valid = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The flag only chooses between the two stroke colors.
        if (this.valid) {
            this.setRightMask(canvas);
        } else {
            this.setWrongMask(canvas);
        }

    }
}
