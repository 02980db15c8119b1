package com.lordabex.onboarding.ux;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordabex.onboarding.R;
import com.lordabex.onboarding.databinding.ActivitySelfieCapturerBinding;

/**
 * To load the mask view on top of the video, we have to create a custom UXMaskView that will draw the mask.
 * Every time the information is updated, the UXMaskView is invalidated and draws the new frame.
 */
public class UXSelfieMaskView extends Activity {
    private Context mContext;
    public UXMaskView mUXMaskView;
    private int mBackgroundMaskColor = Color.argb(180,0,0,0); // by default semi-transparent black background
    private View middleView;

    // Constructor
    public UXSelfieMaskView(Context context, float scaleMask, ActivitySelfieCapturerBinding binding){
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // The context must be an Activity, otherwise this cast throws.
        Activity activity = ((Activity) context);
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mContext = context;
        mUXMaskView = new UXMaskView(context, displayMetrics, scaleMask);
        // The mask is added to mainView here; loadOverlayout adds the same view again as content,
        // which needs it to have no parent first.
        binding.mainView.addView(mUXMaskView);
        mUXMaskView.invalidate();

        // middleView may be null if the current layout has no view with this id.
        middleView = activity.findViewById(R.id.middleView);
    }

    public void loadOverlayout(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The overlay is inflated without a parent, so the layout parameters passed below decide
        // its size.
        View overlay = inflater.inflate(R.layout.overlayout_document_capturer, null);
        ((Activity) mContext).addContentView(overlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (mUXMaskView.getParent() != null) {
            ((ViewGroup) mUXMaskView.getParent()).removeView(mUXMaskView);
        }
        ((Activity) mContext).addContentView(mUXMaskView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mUXMaskView.invalidate();
        // Brought to front so the overlay sits above the mask view added just before it.
        overlay.bringToFront();
    }

    public void setFaceMaskWrong(){
        mUXMaskView.setWrongMask();
        // The redraw is posted to the UI thread so this method may be called from other threads.
        runOnUiThread(() -> mUXMaskView.invalidate());
    }

    public void setFaceMaskRight(){
        mUXMaskView.setRightMask();
        runOnUiThread(() -> mUXMaskView.invalidate());
    }

    public void setFaceMaskColor(boolean isRightFace){
        if (isRightFace){
            mUXMaskView.setRightMask();
            runOnUiThread(() -> mUXMaskView.invalidate());
        } else {
            mUXMaskView.setWrongMask();
            runOnUiThread(() -> mUXMaskView.invalidate());
        }
    }


    /**
     * Set the background mask color on the middle view and hide the mask view
     */
    public void hideMaskAndShowBackgroundColor(){
        runOnUiThread(() -> {
            // The colour used here is the last one passed to setBackgroundMaskColor, or
            // semi-transparent black by default.
            middleView.setBackgroundColor(mBackgroundMaskColor);
            middleView.setVisibility(View.VISIBLE);
            mUXMaskView.setVisibility(View.INVISIBLE);
        });
    }

    public void hideBackgroundColorAndShowMask(){
        runOnUiThread(() -> {
            // middleView is hidden, not recoloured; hideMaskAndShowBackgroundColor makes
            // it visible again.
            middleView.setVisibility(View.INVISIBLE);
            mUXMaskView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Change the background color mask.
     * Color including the alpha.
     * For example if you want green color with 50% opacity:
     *      - Color.argb(255/2, 61,188,1);
     * @param colorMask color of the mask
     */
    public void setBackgroundMaskColor(int colorMask){
        mBackgroundMaskColor = colorMask;
        // This is stored here for middleView and also handed to the mask view, but the mask view
        // is not invalidated.
        mUXMaskView.setBackgroundMaskColor(mBackgroundMaskColor);
    }
}
