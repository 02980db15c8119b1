/*
 * Builds the capture overlay for a document challenge on the Activity passed in. It has three
 * parts: an inflated layout, a UXDocumentChallengeView outlining the given rectangle, and a
 * semi-transparent card image placed over that rectangle. All three are added as content views
 * during construction. setDocMaskColor switches the outline between its two colors, and hide makes
 * all three invisible.
 */
package com.lordabex.onboarding.ux;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordabex.onboarding.R;

public class UXDocumentChallengeMaskView extends Activity {

    public UXDocumentChallengeView mUXDocumentChallengeView;
    private Context mContext;
    private View mViewOverlayout = null;
    private ImageView imageViewDocumentMask = null;
    private LayoutInflater mOverlayout = null;
    private Rect documentRect;

    /**
     * The Context must be an Activity, since it is cast here to read display metrics and in
     * loadOverlayout to add views.
     */
    public UXDocumentChallengeMaskView(Context c, Rect rect) {

        DisplayMetrics lMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(lMetrics);

        mContext = c;
        documentRect = rect;

        mUXDocumentChallengeView = new UXDocumentChallengeView(mContext, lMetrics, rect);

        loadOverlayout();
    }

    /**
     * Views stack in the order they are added, so the mask image lands above the challenge view.
     * Calling this again adds a second set of views on top of the first.
     */
    public void loadOverlayout() {

        mOverlayout = LayoutInflater.from(mContext);
        mViewOverlayout = mOverlayout.inflate(R.layout.overlayout_selfie_with_challenge_capturer, null);

        ((Activity) mContext).addContentView(mViewOverlayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));


        ((Activity) mContext).addContentView(mUXDocumentChallengeView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mUXDocumentChallengeView.invalidate();

        // Sizes the mask image to the rectangle exactly. For example, a rect (100,200,700,600)
        // gives a 600x400 image placed at x=100, y=200.
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                documentRect.width(),
                documentRect.height()
        );

        imageViewDocumentMask = new ImageView(mContext);

        imageViewDocumentMask.setImageResource(R.drawable.mask_idcard_front);
        imageViewDocumentMask.setAlpha(0.8F);

        imageViewDocumentMask.setX(documentRect.left);
        imageViewDocumentMask.setY(documentRect.top);

        imageViewDocumentMask.setVisibility(View.VISIBLE);

        ((Activity) mContext).addContentView(imageViewDocumentMask, lParams);

        // Raises the inflated layout above the challenge outline and mask image, which were added
        // after it.
        mViewOverlayout.bringToFront();

    }

    /**
     * Views stay in the layout while invisible, so their space is kept and they can be shown again
     * by changing visibility.
     */
    public void hide() {
        imageViewDocumentMask.setVisibility(View.INVISIBLE);
        mViewOverlayout.setVisibility(View.INVISIBLE);
        mUXDocumentChallengeView.setVisibility(View.INVISIBLE);
    }

    public void setDocMaskColor(boolean isRight) {
        if (isRight) {
            mUXDocumentChallengeView.setRightMask();
        } else {
            mUXDocumentChallengeView.setWrongMask();
        }

        // The flag only takes effect on the next draw, hence the invalidate.
        runOnUiThread(() -> mUXDocumentChallengeView.invalidate());
    }

    public void setBackgroundMaskColor(int colorBackgroundMask) {
        mUXDocumentChallengeView.colorBackgroundMask = colorBackgroundMask;
    }


}
