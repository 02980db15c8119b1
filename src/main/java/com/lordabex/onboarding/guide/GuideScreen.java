/*
 * Adds an inflated layout and a GuideView to a host activity, and keeps the guide rect up to date.
 * The rect is computed from a ratio or an orientation, and each change is followed by a redraw.
 * The constructor attaches the views before computing the rect, because GuideView reads its
 * parent's size. If the parent has no size yet, the computation is repeated from a posted
 * runnable. The four redraw helpers each just invalidate the GuideView.
 */
package com.lordabex.onboarding.guide;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordabex.onboarding.LayoutIds;
import com.lordabex.onboarding.ux.GuidesOrientation;

public class GuideScreen extends Activity {
    public GuideView guideView;
    private Context context;
    private View contentView;
    private LayoutInflater inflater;

    public GuideScreen(Context context, Float guideRatio) {
        this.contentView = null;
        this.inflater = null;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.context = context;
        this.guideView = new GuideView(context, dm);
        // Must run before setGuidesRect. That call reads the size through getParent, which is null
        // until the view has been added.
        this.setupViews();
        this.guideView.setGuidesRect(guideRatio);
        // If the parent has not been laid out yet, its size is 0 and the rect is computed again
        // once it has been.
        if (this.guideView.getCanvasSize().getWidth() == 0) {
            // Runs later on the UI thread. If the parent is still 0 wide at that point, the rect
            // is again computed from a 0 size.
            this.guideView.post(() -> {
                this.guideView.setGuidesRect(guideRatio);
                this.redrawAfterRatio();
            });
        }
    }

    private void redrawAfterRect() {
        this.guideView.invalidate();
    }

    private void redrawAfterRatio() {
        this.guideView.invalidate();
    }

    private void redrawAfterShow() {
        this.guideView.invalidate();
    }

    private void redrawAfterHide() {
        this.guideView.invalidate();
    }

    /**
     * The rect is replaced right away on the calling thread. Only the invalidate is posted.
     */
    public void setGuideRect(GuidesOrientation guideOrientation) {
        this.guideView.setGuidesRect(guideOrientation);
        this.runOnUiThread(() -> {
            this.redrawAfterRect();
        });
    }

    public void setGuideRatio(Float guideRatio) {
        this.guideView.setGuidesRect(guideRatio);
        this.runOnUiThread(() -> {
            this.redrawAfterRatio();
        });
    }

    public void setupViews() {
        this.inflater = LayoutInflater.from(this.context);
        this.contentView = this.inflater.inflate(LayoutIds.guideScreen, null);
        ((Activity)this.context).addContentView(this.contentView, new RelativeLayout.LayoutParams(-1, -1));
        ((Activity)this.context).addContentView(this.guideView, new RelativeLayout.LayoutParams(-1, -1));
        this.guideView.invalidate();
        // Brings the inflated layout above the GuideView added after it.
        this.contentView.bringToFront();
    }

    /**
     * The fill outside the guide rect. It takes effect on the next draw, because no redraw is
     * requested here.
     */
    public void setHighlightColor(int color) {
        this.guideView.highlightColor = color;
    }

    /**
     * Switches to the valid stroke color and posts a redraw.
     */
    public void showGuide() {
        this.guideView.setValid();
        this.runOnUiThread(() -> {
            this.redrawAfterShow();
        });
    }

    /**
     * The guide keeps being drawn. Only the stroke switches to the invalid color.
     */
    public void hideGuide() {
        this.guideView.setInvalid();
        this.runOnUiThread(() -> {
            this.redrawAfterHide();
        });
    }
}
