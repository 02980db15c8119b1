/*
 * Draws an outline of a guide rectangle given at construction, in one of two resource colors.
 * setRightMask and setWrongMask only flip a flag that onDraw reads to pick the color, so callers
 * must invalidate to see a change.
 */
package com.lordabex.onboarding.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.lordabex.onboarding.R;

public class UXDocumentChallengeView extends View {
    private Paint mPaint;
    private int mStrokeWidth;
    public int colorBackgroundMask = getResources().getColor(R.color.documentCaptureViewBackgroundColor);
    /**
     * Stays false until setRightMask is called, so the first draw uses the wrong-mask color.
     */
    private boolean typeMask = false;
    private Rect guidesRect = null;
    private int colorEdgeRightMask = getResources().getColor(R.color.documentCaptureViewEdgeRightMaskColor);
    private int colorEdgeWrongMask = getResources().getColor(R.color.documentCaptureViewWrongMaskColor);

    public UXDocumentChallengeView(Context context, DisplayMetrics pMetrics, Rect rect) {
        super(context);
        guidesRect = rect;
        float lDensity = pMetrics.density;
        mStrokeWidth = (int) (lDensity * 6F);
    }


    /**
     * Draws only the rectangle outline and fills nothing inside or outside it.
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
        // The width of 6 is in raw pixels, not scaled by density, and the stroke straddles the
        // rectangle edge.
        mPaint.setStrokeWidth(6);
        mPaint.setStyle(Paint.Style.STROKE);
        Path mPath = new Path();
        RectF lRectF = new RectF();
        lRectF.set(guidesRect);
        mPath.addRect(lRectF, Path.Direction.CCW);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Same steps as setRightMask(Canvas), differing only in the color.
     */
    private void setWrongMask(Canvas canvas) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorEdgeWrongMask);
        mPaint.setStrokeWidth(6);
        mPaint.setStyle(Paint.Style.STROKE);
        Path mPath = new Path();
        RectF lRectF = new RectF();
        lRectF.set(guidesRect);
        mPath.addRect(lRectF, Path.Direction.CCW);
        canvas.drawPath(mPath, mPaint);
    }


    public void setRightMask() {
        typeMask = true;
    }


    public void setWrongMask() {
        typeMask = false;
    }
}
