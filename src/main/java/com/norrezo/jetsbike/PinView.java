/*
 * Hand-drawn map pin: a black vertical line hangs below a black disc of radius 35, with a smaller
 * theme-colored disc in the middle. Both animations work by changing fields that onDraw reads:
 * startLineAnimation sets mLineHeight, and startLoadingAnimation pulses mRadius between 15 and 25.
 * RepeatListener keeps that pulse looping until stopLoadingAnimation removes it. updateTheme
 * recolors only the inner disc.
 */
package com.norrezo.jetsbike;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class PinView extends View {

    private final Paint paint;
    private final Paint outSidePaint;

    private float mRadius = 15;
    private float mLineHeight = 100f;
    private final Paint linePaint;

    /**
     * One AnimatorSet is reused for every loading cycle, which lets startLoadingAnimation detect a
     * loop that is already running.
     */
    private AnimatorSet mPlayAnimator = new AnimatorSet();

    public PinView(Context context, String theme) {
        super(context);

        // Fixed 100 by 150 pixel layout size. onDraw derives its center from the width.
        setLayoutParams(new ViewGroup.LayoutParams(100,150));

        paint = new Paint();
        paint.setColor(ThemeManager.getPinViewStrokeColor(theme));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        outSidePaint = new Paint();
        outSidePaint.setColor(Color.BLACK);
        outSidePaint.setAntiAlias(true);
        outSidePaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(10);
        linePaint.setStyle(Paint.Style.FILL);

        mPlayAnimator.setStartDelay(15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth()/2;
        int centerY = getWidth()/2;

        // The line is drawn first so the discs cover its top end. The 35-pixel black disc behind
        // the inner disc forms a ring whose thickness falls from 20 to 10 as mRadius grows from 15
        // to 25.
        canvas.drawLine(centerX, centerY, centerX, centerY + mLineHeight, linePaint);
        canvas.drawCircle(centerX, centerY, 35, outSidePaint);
        canvas.drawCircle(centerX, centerY, mRadius, paint);
    }


    public void startLineAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                if (value == 0) {
                    mLineHeight = 50;
                } else if (value == 1) {
                    mLineHeight = 150;
                } else {
                    // Between the end points the height follows 50 + 40 * value, so value 0.5
                    // gives 70. The accelerate interpolator makes the growth speed up toward the
                    // end.
                    mLineHeight = 50 + (40 * value);
                }

                invalidate();
            }
        });
        animator.start();

    }


    public void startLoadingAnimation() {
        // Returning early while a loop is active stops a second call from adding another listener
        // or resetting the radius mid-pulse.
        if (mPlayAnimator.isRunning() || mPlayAnimator.isStarted()) {
            return;
        }

        mRadius = 15;
        // The first animator grows the inner disc from 15 to 25 over 600 ms, so value 0.5 gives
        // 20. The second shrinks it back to 15 over the next 600 ms.
        ValueAnimator animator1 = ValueAnimator.ofFloat(0f, 1.0f);
        animator1.setDuration(600);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                mRadius = 15 + (10 * value);
                invalidate();
            }
        });

        ValueAnimator animator2 = ValueAnimator.ofFloat(0f, 1.0f);
        animator2.setDuration(600);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                mRadius = 25 - (10 * value);
                invalidate();
            }
        });

        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(animator1);
        animatorList.add(animator2);

        mPlayAnimator.playSequentially(animatorList);
        // Clearing listeners first leaves exactly one RepeatListener on the set, even across a
        // stop and restart.
        mPlayAnimator.removeAllListeners();
        mPlayAnimator.addListener(new RepeatListener());
        mPlayAnimator.start();
    }

    public void stopLoadingAnimation() {
        // Only the restart is cancelled. The cycle in progress finishes with the radius back at
        // 15, and the set is not started again.
        mPlayAnimator.removeAllListeners();
    }

    public class RepeatListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The animation passed in is the set this listener is attached to. Restarting it
            // repeats the grow-and-shrink cycle, including the 15 ms start delay set in the
            // constructor.
            animation.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    public void updateTheme(String theme) {
        paint.setColor(ThemeManager.getPinViewStrokeColor(theme));
        invalidate();
    }
}
