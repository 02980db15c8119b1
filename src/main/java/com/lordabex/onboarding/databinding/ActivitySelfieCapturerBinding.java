/*
 * Gives typed, non-null handles to the views of the activity_selfie_capturer layout, so callers
 * never look views up by ID themselves. Both inflate methods build the view tree and then hand it
 * to bind. Callers that already hold an inflated tree can call bind directly. bind resolves each
 * view by ID in a fixed order and throws on the first one it cannot find, so a constructed
 * instance has every public field set.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

public final class ActivitySelfieCapturerBinding implements ViewBinding {
  /**
   * Root of the tree; it must be a RelativeLayout, because bind casts the view it receives to that
   * type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout bottomView;

  @NonNull
  public final FrameLayout cameraPreview;

  @NonNull
  public final TextView captureSubtitle;

  @NonNull
  public final TextView captureTitle;

  @NonNull
  public final ConstraintLayout gradientBottomView;

  @NonNull
  public final ConstraintLayout gradientTopView;

  @NonNull
  public final ImageView ivAlicePowered;

  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final ConstraintLayout middleView;

  @NonNull
  public final ProgressBar progressBarSelfieCapture;

  @NonNull
  public final RelativeLayout progressBarSelfieCaptureLayout;

  @NonNull
  public final TextView progressBarText;

  /**
   * Not found by ID: bind sets it to the root view itself, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout prueba;

  @NonNull
  public final TextView textViewFeedback;

  @NonNull
  public final ConstraintLayout topView;

  @NonNull
  public final TextView tvCaptureCountry;

  /**
   * Private, so instances come only from bind, which has already null-checked every view it passes
   * in.
   */
  private ActivitySelfieCapturerBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout bottomView, @NonNull FrameLayout cameraPreview,
      @NonNull TextView captureSubtitle, @NonNull TextView captureTitle,
      @NonNull ConstraintLayout gradientBottomView, @NonNull ConstraintLayout gradientTopView,
      @NonNull ImageView ivAlicePowered, @NonNull RelativeLayout mainView,
      @NonNull ConstraintLayout middleView, @NonNull ProgressBar progressBarSelfieCapture,
      @NonNull RelativeLayout progressBarSelfieCaptureLayout, @NonNull TextView progressBarText,
      @NonNull RelativeLayout prueba, @NonNull TextView textViewFeedback,
      @NonNull ConstraintLayout topView, @NonNull TextView tvCaptureCountry) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.cameraPreview = cameraPreview;
    this.captureSubtitle = captureSubtitle;
    this.captureTitle = captureTitle;
    this.gradientBottomView = gradientBottomView;
    this.gradientTopView = gradientTopView;
    this.ivAlicePowered = ivAlicePowered;
    this.mainView = mainView;
    this.middleView = middleView;
    this.progressBarSelfieCapture = progressBarSelfieCapture;
    this.progressBarSelfieCaptureLayout = progressBarSelfieCaptureLayout;
    this.progressBarText = progressBarText;
    this.prueba = prueba;
    this.textViewFeedback = textViewFeedback;
    this.topView = topView;
    this.tvCaptureCountry = tvCaptureCountry;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the root gets no LayoutParams from any
   * container.
   */
  @NonNull
  public static ActivitySelfieCapturerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelfieCapturerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes become LayoutParams of the parent's
    // type. Attaching is always false here and done by hand below, so the returned root is the
    // inflated layout and not the parent.
    View root = inflater.inflate(R.layout.activity_selfie_capturer, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The local id always holds the ID currently being looked up, so a null result breaks out of the
   * labelled block with the failing ID still in id. Example: if capture_title is absent, the
   * bottomView, cameraPreview and capture_subtitle lookups succeed, the fourth lookup returns
   * null, and the exception names capture_title. findViewById also matches the root itself, so the
   * root's own ID counts.
   */
  @NonNull
  public static ActivitySelfieCapturerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.bottomView;
      ConstraintLayout bottomView = rootView.findViewById(id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      FrameLayout cameraPreview = rootView.findViewById(id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.capture_subtitle;
      TextView captureSubtitle = rootView.findViewById(id);
      if (captureSubtitle == null) {
        break missingId;
      }

      id = R.id.capture_title;
      TextView captureTitle = rootView.findViewById(id);
      if (captureTitle == null) {
        break missingId;
      }

      id = R.id.gradientBottomView;
      ConstraintLayout gradientBottomView = rootView.findViewById(id);
      if (gradientBottomView == null) {
        break missingId;
      }

      id = R.id.gradientTopView;
      ConstraintLayout gradientTopView = rootView.findViewById(id);
      if (gradientTopView == null) {
        break missingId;
      }

      id = R.id.iv_alice_powered;
      ImageView ivAlicePowered = rootView.findViewById(id);
      if (ivAlicePowered == null) {
        break missingId;
      }

      id = R.id.main_view;
      RelativeLayout mainView = rootView.findViewById(id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.middleView;
      ConstraintLayout middleView = rootView.findViewById(id);
      if (middleView == null) {
        break missingId;
      }

      id = R.id.progressBarSelfieCapture;
      ProgressBar progressBarSelfieCapture = rootView.findViewById(id);
      if (progressBarSelfieCapture == null) {
        break missingId;
      }

      id = R.id.progressBarSelfieCaptureLayout;
      RelativeLayout progressBarSelfieCaptureLayout = rootView.findViewById(id);
      if (progressBarSelfieCaptureLayout == null) {
        break missingId;
      }

      id = R.id.progressBarText;
      TextView progressBarText = rootView.findViewById(id);
      if (progressBarText == null) {
        break missingId;
      }

      // No lookup here: prueba is the root cast to RelativeLayout, so a root of any other type
      // throws ClassCastException before the remaining lookups run.
      RelativeLayout prueba = (RelativeLayout) rootView;

      id = R.id.textViewFeedback;
      TextView textViewFeedback = rootView.findViewById(id);
      if (textViewFeedback == null) {
        break missingId;
      }

      id = R.id.topView;
      ConstraintLayout topView = rootView.findViewById(id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.tv_capture_country;
      TextView tvCaptureCountry = rootView.findViewById(id);
      if (tvCaptureCountry == null) {
        break missingId;
      }

      // Reached only when every lookup found its view. The same root object is passed twice, as
      // rootView and as prueba.
      return new ActivitySelfieCapturerBinding((RelativeLayout) rootView, bottomView, cameraPreview,
          captureSubtitle, captureTitle, gradientBottomView, gradientTopView, ivAlicePowered,
          mainView, middleView, progressBarSelfieCapture, progressBarSelfieCaptureLayout,
          progressBarText, prueba, textViewFeedback, topView, tvCaptureCountry);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name, and it throws Resources.NotFoundException if these resources do not
    // know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as an exception instead of returning a binding with empty fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
