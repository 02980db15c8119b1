/*
 * Sets up the document capture overlay on the Activity passed in: an inflated layout plus a
 * UXDocumentView that darkens everything outside a guide rectangle. The guide size comes from a
 * ratio at construction and can be recomputed later from a new ratio or an orientation. Each of
 * these changes, like switching between the right and wrong state, is pushed to the view and
 * followed by a redraw request.
 */
package com.lordabex.onboarding.ux;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordabex.onboarding.R;

public class UXDocumentMaskView extends Activity {

    public UXDocumentView mUXDocumentView;
    private Context mContext;
    private View mViewOverlayout = null;
    private LayoutInflater mOverlayout = null;

    /**
     * The Context must be an Activity, since it is cast both here and in loadOverlayout.
     */
    public UXDocumentMaskView(Context c, Float ratio) {

        DisplayMetrics lMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(lMetrics);

        mContext = c;

        mUXDocumentView = new UXDocumentView(mContext, lMetrics);

        // The guide rectangle is computed only after the view is added, because setGuidesRect
        // reads the size of the parent view. If layout hasn't run yet, that size is 0 and the
        // rectangle is computed again once it has.
        loadOverlayout();
        mUXDocumentView.setGuidesRect(ratio);
        // getParent is non-null here only because loadOverlayout has already added the view.
        if (((View) mUXDocumentView.getParent()).getWidth() == 0) {
            mUXDocumentView.post(() -> {
                mUXDocumentView.setGuidesRect(ratio);
                mUXDocumentView.invalidate();
            });
        }

    }

    public void loadOverlayout() {

        mOverlayout = LayoutInflater.from(mContext);
        mViewOverlayout = mOverlayout.inflate(R.layout.overlayout_document_capturer, null);

        ((Activity) mContext).addContentView(mViewOverlayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));


        ((Activity) mContext).addContentView(mUXDocumentView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mUXDocumentView.invalidate();

        // The inflated layout was added first, so this moves it above the mask view.
        mViewOverlayout.bringToFront();

    }

    public void setFaceMaskWrong() {
        mUXDocumentView.setWrongMask();
        runOnUiThread(() -> mUXDocumentView.invalidate());
    }

    public void setFaceMaskRight() {
        mUXDocumentView.setRightMask();
        runOnUiThread(() -> mUXDocumentView.invalidate());
    }

    /**
     * Each recompute reads the parent's size at the time of the call, so a later size change needs
     * another call.
     */
    public void changeGuidesOrientation(GuidesOrientation orientation) {
        mUXDocumentView.setGuidesRect(orientation);
        runOnUiThread(() -> mUXDocumentView.invalidate());
    }

    public void changeSize(Float ratio) {
        mUXDocumentView.setGuidesRect(ratio);
        runOnUiThread(() -> mUXDocumentView.invalidate());
    }


    /**
     * No redraw is requested here, so the new color shows on the next draw.
     */
    public void setBackgroundMaskColor(int colorBackgroundMask) {
        mUXDocumentView.colorBackgroundMask = colorBackgroundMask;
    }
}
