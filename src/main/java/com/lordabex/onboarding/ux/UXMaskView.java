package com.lordabex.onboarding.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.ContentFrameLayout;

import com.lordabex.onboarding.R;

/**
 * To load the mask view on top of the video, we have to create a custom UXMaskView that will draw the mask.
 * Most of the times, when we use a custom portrait mask, we have to create its bezier path.
 */
public class UXMaskView extends View {
    private Paint mPaint;
    // Determine if the mask is drawn as right (true) or wrong (false).
    private boolean typeMask = false;
    private int colorBackgroundMask = Color.argb(180,0,0,0); // by default semi-transparent black background
    private int mStrokeWidth;
    /**
     * Each UXMaskView holds its own outline, built once by its constructor.
     */
    private Path bezierPathOut = new Path();
    public int canvasWidth;
    public int canvasHeight;

    // Constructor method

    public UXMaskView(Context context, DisplayMetrics dm, float esc){
        super(context);
        // The outline is built once here from the display size, so it is not rebuilt on rotation
        // or resize; onDraw only replays it.
        bezierPathMask(dm, esc);
        // Stroke width is scaled by density: 8 dp becomes 24 px at density 3.0.
        mStrokeWidth = (int) (8.0f * (dm.density));
    }

    public UXSize getCanvasSize() {
        // The parent must be a ContentFrameLayout, otherwise the cast throws; the sizes read are
        // zero until the parent has been laid out.
        ContentFrameLayout view = (ContentFrameLayout) this.getParent();
        canvasWidth = view.getWidth();
        canvasHeight = view.getHeight();
        UXSize uxSize = new UXSize(canvasWidth, canvasHeight);
        return uxSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // typeMask starts false, so the wrong-mask colour is drawn until setRightMask() is called.
        if (typeMask) { // If the face is right.
            setRightMask(canvas);
        } else { // If the face is wrong.
            setWrongMask(canvas);
        }
    }

    /**
     * Draw the right mask doing three main phases:
     *
     * 1. Draw a border around the mask with the stroke width to 0.
     *
     * 2. Clip out the bezier path and fill the remaining area with the background mask color.
     *
     * 3. Draw the same bezier path again with the right mask color and the stroke width.
     *
     * @param canvas  canvas of the context screen.
     */
    private void setRightMask(Canvas canvas){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.selfieCaptureViewEdgeRightMaskColor));
        mPaint.setStrokeWidth(0f);
        mPaint.setStyle(Paint.Style.STROKE);
        // This thin pass is drawn before the clip, so the edge of the outline is stroked over the
        // hole as well as the outside.
        canvas.drawPath(bezierPathOut, mPaint);

        // Clipping with DIFFERENCE keeps the inside of the outline free of the background fill,
        // leaving the video visible through it.
        canvas.clipPath(bezierPathOut, Region.Op.DIFFERENCE);
        canvas.drawColor(colorBackgroundMask);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.selfieCaptureViewEdgeRightMaskColor));
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // This stroke is drawn after the clip, so only the half of the line lying outside the
        // outline appears.
        canvas.drawPath(bezierPathOut, mPaint);
    }

    /**
     * To draw the wrong mask, we follow the same steps as the setRightMask function.
     * The main difference is that the wrong mask color resource is used.
     *
     * @param canvas  canvas of the context screen.
     */
    private void setWrongMask(Canvas canvas){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.selfieCaptureViewWrongMaskColor));
        mPaint.setStrokeWidth(0f);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(bezierPathOut, mPaint);

        // Same order as the right mask: thin edge, clip, fill, then thick stroke.
        canvas.clipPath(bezierPathOut, Region.Op.DIFFERENCE);
        canvas.drawColor(colorBackgroundMask);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.selfieCaptureViewWrongMaskColor));
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(bezierPathOut, mPaint);
    }

    // Change the type of the mask to the correct one.
    public void setRightMask(){
        // Only the flag changes; the caller must invalidate the view for it to be redrawn.
        typeMask = true;
    }

    // Change the type of the mask to the wrong one.
    public void setWrongMask(){
        typeMask = false;
    }

    // Background color mask to draw
    public void setBackgroundMaskColor(int color){
        // Takes effect on the next onDraw; the view is not invalidated here.
        colorBackgroundMask = color;
    }

    public void hideBackgroundMaskColor(){
        // A fully transparent fill leaves only the coloured outline visible.
        colorBackgroundMask = Color.argb(0,0,0,0);
    }


    /**
     * Create a bezier path, with curves commands with parameters. It generates the portrait mask,
     * scaled by esc and placed around the middle of the screen.
     *
     * @param dm  Display metrics of the screen.
     * @param esc  Scale of the mask.
     */
    private void bezierPathMask(DisplayMetrics dm, float esc){
        // X and Y use different factors, both taken from the screen width: on a 1440 px wide
        // screen with esc 1, scaleX is 3.4 and scaleY is 3.2.
        float scaleX = 3.4f * dm.widthPixels/ 1440f * esc;
        float scaleY = 3.2f * dm.widthPixels/ 1440f * esc;

        float width  = 196f * scaleX;
        float height = 286f * scaleY;
        // The 98 and 143 offsets are half of the 196 by 286 base size, so the base box is centred
        // before scaling.
        float startX = (dm.widthPixels/2) - 98f;
        float startY = (dm.heightPixels/2) - 143f;
        startX += -88.56f * scaleX;
        startY += -167f * scaleY;

        // Adding half the difference between the base and scaled sizes keeps the scaled box
        // centred; with scaleX 3.4 the width is 666.4 and startX moves by -235.2.
        startX = (float) (startX + (196 - width) * 0.5);
        startY = (float) (startY + (286 - height) * 0.5);

        // The outline starts and ends at the same top point (185, 167 in base units), so close()
        // adds no visible segment.
        bezierPathOut.moveTo(startX + 185 * scaleX, startY + 167 * scaleY);
        bezierPathOut.cubicTo(startX + 185 * scaleX, startY + 167 * scaleY, startX + 205 * scaleX, startY + 167 * scaleY, startX + 218 * scaleX, startY + 170 * scaleY);
        bezierPathOut.cubicTo(startX + 231 * scaleX, startY + 173 * scaleY, startX + 237 * scaleX, startY + 176 * scaleY, startX + 248 * scaleX, startY + 183 * scaleY);
        bezierPathOut.cubicTo(startX + 259 * scaleX, startY + 190 * scaleY, startX + 260 * scaleX, startY + 193 * scaleY, startX + 262 * scaleX, startY + 195 * scaleY);
        bezierPathOut.cubicTo(startX + 264 * scaleX, startY + 197 * scaleY, startX + 269 * scaleX, startY + 204 * scaleY, startX + 272 * scaleX, startY + 210 * scaleY);
        bezierPathOut.cubicTo(startX + 275 * scaleX, startY + 216 * scaleY, startX + 275 * scaleX, startY + 216 * scaleY, startX + 278 * scaleX, startY + 228 * scaleY);
        bezierPathOut.cubicTo(startX + 281 * scaleX, startY + 240 * scaleY, startX + 283.25f * scaleX, startY + 252 * scaleY, startX + 285 * scaleX, startY + 273 * scaleY);
        bezierPathOut.cubicTo(startX + 286.75f * scaleX, startY + 294 * scaleY, startX + 286 * scaleX, startY + 297 * scaleY, startX + 286 * scaleX, startY + 297 * scaleY);
        bezierPathOut.cubicTo(startX + 286 * scaleX, startY + 297 * scaleY, startX + 287 * scaleX, startY + 309.50f * scaleY, startX + 286 * scaleX, startY + 323 * scaleY);
        bezierPathOut.cubicTo(startX + 285 * scaleX, startY + 336.50f * scaleY, startX + 285 * scaleX, startY + 333 * scaleY, startX + 282 * scaleX, startY + 351 * scaleY);
        bezierPathOut.cubicTo(startX + 279 * scaleX, startY + 369 * scaleY, startX + 276 * scaleX, startY + 382 * scaleY, startX + 272 * scaleX, startY + 391 * scaleY);
        bezierPathOut.cubicTo(startX + 268 * scaleX, startY + 400 * scaleY, startX + 268 * scaleX, startY + 401 * scaleY, startX + 258 * scaleX, startY + 415 * scaleY);
        bezierPathOut.cubicTo(startX + 248 * scaleX, startY + 429 * scaleY, startX + 227 * scaleX, startY + 443 * scaleY, startX + 227 * scaleX, startY + 443 * scaleY);
        bezierPathOut.cubicTo(startX + 227 * scaleX, startY + 443 * scaleY, startX + 223 * scaleX, startY + 446 * scaleY, startX + 213 * scaleX, startY + 450 * scaleY);
        bezierPathOut.cubicTo(startX + 203 * scaleX, startY + 454 * scaleY, startX + 196 * scaleX, startY + 455 * scaleY, startX + 189 * scaleX, startY + 455 * scaleY);
        bezierPathOut.cubicTo(startX + 182 * scaleX, startY + 455 * scaleY, startX + 177 * scaleX, startY + 454 * scaleY, startX + 165 * scaleX, startY + 450 * scaleY);
        bezierPathOut.cubicTo(startX + 153 * scaleX, startY + 446 * scaleY, startX + 144 * scaleX, startY + 442 * scaleY, startX + 137 * scaleX, startY + 436 * scaleY);
        bezierPathOut.cubicTo(startX + 130 * scaleX, startY + 430 * scaleY, startX + 127.50f * scaleX, startY + 428.75f * scaleY, startX + 119 * scaleX, startY + 418 * scaleY);
        bezierPathOut.cubicTo(startX + 110.50f * scaleX, startY + 407.25f * scaleY, startX + 106 * scaleX, startY + 399 * scaleY, startX + 102 * scaleX, startY + 391 * scaleY);
        bezierPathOut.cubicTo(startX + 98 * scaleX, startY + 383 * scaleY, startX + 93 * scaleX, startY + 365 * scaleY, startX + 93 * scaleX, startY + 365 * scaleY);
        bezierPathOut.cubicTo(startX + 93 * scaleX, startY + 365 * scaleY, startX + 90 * scaleX, startY + 349.25f * scaleY, startX + 89 * scaleX, startY + 328 * scaleY);
        bezierPathOut.cubicTo(startX + 88 * scaleX, startY + 306.75f * scaleY, startX + 89 * scaleX, startY + 273 * scaleY, startX + 89 * scaleX, startY + 273 * scaleY);
        bezierPathOut.cubicTo(startX + 89 * scaleX, startY + 273 * scaleY, startX + 90 * scaleX, startY + 248 * scaleY, startX + 93 * scaleX, startY + 236 * scaleY);
        bezierPathOut.cubicTo(startX + 96 * scaleX, startY + 224 * scaleY, startX + 102 * scaleX, startY + 210 * scaleY, startX + 102 * scaleX, startY + 210 * scaleY);
        bezierPathOut.cubicTo(startX + 102 * scaleX, startY + 210 * scaleY, startX + 107 * scaleX, startY + 197 * scaleY, startX + 119 * scaleX, startY + 187 * scaleY);
        bezierPathOut.cubicTo(startX + 131 * scaleX, startY + 177 * scaleY, startX + 131 * scaleX, startY + 178 * scaleY, startX + 131 * scaleX, startY + 178 * scaleY);
        bezierPathOut.cubicTo(startX + 131 * scaleX, startY + 178 * scaleY, startX + 136 * scaleX, startY + 173 * scaleY, startX + 149 * scaleX, startY + 170 * scaleY);
        bezierPathOut.cubicTo(startX + 162 * scaleX, startY + 167 * scaleY, startX + 185 * scaleX, startY + 167 * scaleY, startX + 185 * scaleX, startY + 167 * scaleY);
        bezierPathOut.close();
    }

}
