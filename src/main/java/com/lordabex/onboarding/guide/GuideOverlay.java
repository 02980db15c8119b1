/*
 * Layers a guide over a host activity. It inflates a layout and adds three views: that layout, a
 * MaskView outlining guideRect, and an image indicator covering guideRect. All three are added
 * through addContentView. setValid switches the mask color and posts a redraw. hide makes all
 * three views invisible without removing them.
 */
package com.lordabex.onboarding.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordabex.onboarding.DrawableIds;
import com.lordabex.onboarding.LayoutIds;

public class GuideOverlay extends Activity {
    public MaskView maskView;
    private Context context;
    private View overlayView;
    private ImageView indicatorView;
    private LayoutInflater inflater;
    private Rect guideRect;

    /**
     * context must be an Activity, since it is cast for its window manager and for addContentView.
     * The display metrics are passed to MaskView.
     */
    public GuideOverlay(Context context, Rect guideRect) {
        this.overlayView = null;
        this.indicatorView = null;
        this.inflater = null;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.context = context;
        this.guideRect = guideRect;
        this.maskView = new MaskView(context, dm, guideRect);
        // Runs after maskView is created, because attachViews adds it to the activity.
        this.attachViews();
    }

    private void refreshMask() {
        this.maskView.invalidate();
    }

    /**
     * The fields it uses are set by attachViews, which the constructor has already run. INVISIBLE
     * keeps the views attached and still taking layout space.
     */
    public void hide() {
        this.indicatorView.setVisibility(View.INVISIBLE);
        this.overlayView.setVisibility(View.INVISIBLE);
        this.maskView.setVisibility(View.INVISIBLE);
    }

    public void attachViews() {
        this.inflater = LayoutInflater.from(this.context);
        // Inflated with no root, so its size comes from the match-parent params (-1) in
        // addContentView below.
        this.overlayView = this.inflater.inflate(LayoutIds.guideOverlay, null);
        ((Activity)this.context).addContentView(this.overlayView, new RelativeLayout.LayoutParams(-1, -1));
        ((Activity)this.context).addContentView(this.maskView, new RelativeLayout.LayoutParams(-1, -1));
        this.maskView.invalidate();
        // The indicator is sized to guideRect and moved with setX/setY to the rect's top-left
        // corner, so it covers the rect exactly.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(this.guideRect.width(), this.guideRect.height());
        this.indicatorView = new ImageView(this.context);
        this.indicatorView.setImageResource(DrawableIds.guideIndicator);
        this.indicatorView.setAlpha(0.8F);
        this.indicatorView.setX((float)this.guideRect.left);
        this.indicatorView.setY((float)this.guideRect.top);
        this.indicatorView.setVisibility(View.VISIBLE);
        ((Activity)this.context).addContentView(this.indicatorView, params);
        // Moves the inflated layout above the mask and the indicator added after it.
        this.overlayView.bringToFront();
    }

    /**
     * The flag changes on the calling thread. Only the invalidate is posted through runOnUiThread.
     */
    public void setValid(boolean hasValidRect) {
        if (hasValidRect) {
            this.maskView.setValid();
        } else {
            this.maskView.setInvalid();
        }

        this.runOnUiThread(() -> {
            this.refreshMask();
        });
    }
}
