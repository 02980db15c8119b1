/*
 * Builds a face-oval mask view sized from the display metrics and a percent, adds it to the
 * binding's progress container, and switches between showing that mask and a tinted overlay view.
 * Visibility changes and redraws are posted through runOnUiThread, and setTorch marks the mask
 * valid or invalid before requesting a redraw.
 */
package com.lordabex.onboarding.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.lordabex.onboarding.ViewIds;
import com.lordabex.onboarding.binding.ProgressLayoutBinding;

public class CameraOverlay extends Activity {

  private Context context;
  public FaceOvalMaskView cameraView;
  private View overlayView;

  /**
   * Black at alpha 180 of 255, about 70% opaque; setMaskColor replaces it for later blackouts.
   */
  private int maskColor = Color.argb(180, 0, 0, 0);

  public CameraOverlay(Context ctx, float percent, ProgressLayoutBinding binding) {

    DisplayMetrics displaymetrics = new DisplayMetrics();
    // The cast requires ctx to be an Activity, otherwise a ClassCastException is thrown.
    Activity activity = (Activity) ctx;
    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    this.context = ctx;

    cameraView = new FaceOvalMaskView(ctx, displaymetrics, percent);

    binding.progressContainer.addView(cameraView);
    cameraView.invalidate();

    // Looked up by id in the activity's current layout, so it is null if that layout lacks the
    // view.
    overlayView = activity.findViewById(ViewIds.overlay);
  }

  private void revealPreview() {
    overlayView.setVisibility(View.INVISIBLE);
    cameraView.setVisibility(View.VISIBLE);
  }

  private void applyBlackout() {
    // The colour is set before the overlay is made visible, so it appears already tinted.
    overlayView.setBackgroundColor(maskColor);
    overlayView.setVisibility(View.VISIBLE);
    cameraView.setVisibility(View.INVISIBLE);
  }

  public void refreshPreview() {
    cameraView.invalidate();
  }

  private void redrawPreview() {
    cameraView.invalidate();
  }

  public void showPreview() {
    runOnUiThread(this::revealPreview);
  }

  public void showBlackout() {
    runOnUiThread(this::applyBlackout);
  }

  public void setMaskColor(int color) {
    maskColor = color;
    cameraView.setBackgroundMaskColor(color);
  }

  public void setTorch(boolean isInitialized) {
    // The valid or invalid state is set before the redraw is posted, so the redraw shows the new
    // state.
    if (isInitialized) {
      cameraView.setValid();
      runOnUiThread(this::refreshPreview);
    } else {
      cameraView.setInvalid();
      runOnUiThread(this::redrawPreview);
    }
  }

}
