/*
 * Paints a darkened mask over the whole view with a rectangular hole for the guide, outlined in a
 * right or wrong color. CaptureGuidesKt computes the guide rectangle from either a ratio or an
 * orientation together with the parent's current size. That size is also cached for getCanvasSize.
 * setRightMask and setWrongMask set only the flag that onDraw reads.
 */
package com.lordabex.onboarding.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.ContentFrameLayout;

import com.lordabex.onboarding.R;

public class UXDocumentView extends View {
    private Paint mPaint;
    private int mStrokeWidth;
    public int colorBackgroundMask = getResources().getColor(R.color.documentCaptureViewBackgroundColor);
    private boolean typeMask = false;
    private Rect guidesRect = null;
    private int colorEdgeRightMask = getResources().getColor(R.color.documentCaptureViewEdgeRightMaskColor);
    private int colorEdgeWrongMask = getResources().getColor(R.color.documentCaptureViewWrongMaskColor);
    /**
     * Set only by setGuidesRect and 0 until then, so getCanvasSize returns 0x0 before the first
     * call.
     */
    private int canvasWidth;
    private int canvasHeight;

    public UXDocumentView(Context context, DisplayMetrics pMetrics) {
        super(context);
        float lDensity = pMetrics.density;
        // For example, density 3 gives an 18 px stroke. Because that stroke is drawn under a clip,
        // only the outer 9 px show.
        mStrokeWidth = (int) (lDensity * 6F);
    }

    public Rect getGuidesRect() {
        return guidesRect;
    }

    public void setGuidesRect(Float ratio) {
        // Must be called after the view is attached, because getParent is null before then. The
        // cast also fails for any parent that is not a ContentFrameLayout.
        ContentFrameLayout parent = (ContentFrameLayout) getParent();
        canvasWidth = parent.getWidth();
        canvasHeight = parent.getHeight();

        this.guidesRect = CaptureGuidesKt.getGuidesRect(ratio, canvasWidth, canvasHeight);
    }

    public void setGuidesRect(GuidesOrientation guidesOrientation) {
        ContentFrameLayout parent = (ContentFrameLayout) getParent();
        canvasWidth = parent.getWidth();
        canvasHeight = parent.getHeight();

        this.guidesRect = CaptureGuidesKt.getGuidesRect(guidesOrientation, canvasWidth, canvasHeight);
    }

    public UXSize getCanvasSize() {
        return new UXSize(canvasWidth, canvasHeight);
    }

    /**
     * guidesRect must be set before the first draw, because both draw helpers copy it into a
     * RectF.
     */
    public void onDraw(Canvas canvas) {
        if (typeMask) {
            setRightMask(canvas);
        } else {
            setWrongMask(canvas);
        }
    }

    private void setRightMask(Canvas canvas) {

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorEdgeRightMask);
        // A width of 0 draws a one-pixel hairline, and this outline is drawn before the clip is
        // applied.
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.STROKE);
        Path mPath = new Path();
        RectF lRectF = new RectF();
        lRectF.set(guidesRect);
        mPath.addRect(lRectF, Path.Direction.CCW);
        canvas.drawPath(mPath, mPaint);
        // Everything drawn after this, including drawColor, only reaches pixels outside the guide,
        // which leaves the hole clear.
        canvas.clipPath(mPath, Region.Op.DIFFERENCE);

        canvas.drawColor(colorBackgroundMask);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorEdgeRightMask);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // The clip is still active, so the inner half of this stroke is cut off and the border
        // sits just outside the hole.
        canvas.drawPath(mPath, mPaint);

    }

    /**
     * Same steps as setRightMask(Canvas), using the wrong-mask color.
     */
    private void setWrongMask(Canvas canvas) {

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorEdgeWrongMask);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.STROKE);
        Path mPath = new Path();
        RectF lRectF = new RectF();
        lRectF.set(guidesRect);
        mPath.addRect(lRectF, Path.Direction.CCW);
        canvas.drawPath(mPath, mPaint);
        canvas.clipPath(mPath, Region.Op.DIFFERENCE);

        canvas.drawColor(colorBackgroundMask);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorEdgeWrongMask);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath, mPaint);

    }


    public void setRightMask() {
        typeMask = true;
    }


    public void setWrongMask() {
        typeMask = false;
    }
}
