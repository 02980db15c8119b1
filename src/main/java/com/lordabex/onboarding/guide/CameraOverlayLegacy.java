/*
 * Same mask setup as CameraOverlay, but the mask background is cleared once built. showPreview
 * only hides the mask, and showBlackout tints the overlay without changing its visibility.
 * setTorch updates validity, then always posts one redraw.
 */
package com.lordabex.onboarding.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.lordabex.onboarding.ViewIds;
import com.lordabex.onboarding.binding.ImageProgressLayoutBinding;

public class CameraOverlayLegacy extends Activity {

  private Context context;
  public FaceOvalMaskView cameraView;
  private View overlayView;

  private int maskColor = Color.argb(180, 0, 0, 0);

  public CameraOverlayLegacy(Context ctx, float percent, ImageProgressLayoutBinding binding) {

    DisplayMetrics displaymetrics = new DisplayMetrics();
    Activity activity = (Activity) ctx;
    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    this.context = ctx;

    cameraView = new FaceOvalMaskView(ctx, displaymetrics, percent);

    binding.progressContainer.addView(cameraView);

    cameraView.invalidate();

    overlayView = activity.findViewById(ViewIds.overlay);
    // Runs after the view is added and invalidated, so the mask starts with its background
    // cleared.
    cameraView.clearBackground();
  }

  private void revealPreview() {
    // Only the mask is hidden; the overlay view's visibility is left as it was.
    cameraView.setVisibility(View.INVISIBLE);
  }

  private void applyBlackout() {
    // The overlay is recoloured but not made visible, unlike CameraOverlay.
    overlayView.setBackgroundColor(maskColor);
    cameraView.setVisibility(View.INVISIBLE);
  }

  private void refreshPreview() {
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
    if (isInitialized) {
      cameraView.setValid();
    } else {
      cameraView.setInvalid();
    }
    // One redraw is posted for both branches, after the state change.
    runOnUiThread(this::refreshPreview);
  }

}
