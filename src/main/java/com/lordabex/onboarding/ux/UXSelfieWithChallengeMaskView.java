package com.lordabex.onboarding.ux;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.lordabex.onboarding.R;
import com.lordabex.onboarding.databinding.ActivitySelfieWithChallengeCapturerBinding;

/**
 * To load the mask view on top of the video, we have to create a custom UXMaskView that will draw the mask.
 * Every time the information is updated, the UXMaskView is invalidated and draws the new frame.
 */
public class UXSelfieWithChallengeMaskView extends Activity {
    private Context mContext;
    public UXMaskView mUXMaskView;
    private int mBackgroundMaskColor = Color.argb(180,0,0,0); // by default semi-transparent black background
    private View middleView;

    // Constructor
    public UXSelfieWithChallengeMaskView(Context context, float scaleMask, ActivitySelfieWithChallengeCapturerBinding binding){
        DisplayMetrics displayMetrics = new DisplayMetrics();

        Activity activity = ((Activity) context);
        // The context must be an Activity, otherwise this cast throws.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mContext = context;
        mUXMaskView = new UXMaskView(context, displayMetrics, scaleMask);
        binding.mainView.addView(mUXMaskView);
        mUXMaskView.invalidate();

        middleView = activity.findViewById(R.id.middleView);

        // With this variant only the outline is drawn; setBackgroundMaskColor turns the fill back
        // on.
        mUXMaskView.hideBackgroundMaskColor();
    }

    public void setFaceMaskColor(boolean isRightFace){
        if (isRightFace){
            mUXMaskView.setRightMask();
        } else {
            mUXMaskView.setWrongMask();
        }
        // The flag is set first, and one redraw is then posted to the UI thread for either case.
        runOnUiThread(() -> mUXMaskView.invalidate());
    }


    public void hideMask(){
        runOnUiThread(() -> mUXMaskView.setVisibility(View.INVISIBLE));
    }

    /**
     * Set the background mask color on the middle view and hide the mask view
     */
    public void hideMaskAndShowBackgroundColor(){
        runOnUiThread(() -> {
            // middleView takes the stored colour while the mask view is hidden.
            middleView.setBackgroundColor(mBackgroundMaskColor);
            middleView.setVisibility(View.VISIBLE);
            mUXMaskView.setVisibility(View.INVISIBLE);
        });
    }

    public void hideBackgroundColorAndShowMask(){
        runOnUiThread(() -> {
            // middleView is hidden rather than cleared; hideMaskAndShowBackgroundColor makes it
            // visible again.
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
        // The fill shown by the mask view changes only at its next redraw.
        mUXMaskView.setBackgroundMaskColor(mBackgroundMaskColor);
    }
}
