/*
 * Gives typed, non-null handles to the views of the activity_selfie_with_challenge_capturer
 * layout. The two inflate methods build the tree and pass it to bind, and bind can also take a
 * tree inflated elsewhere. bind looks up ten views by ID in a fixed order and stops at the first
 * one that is missing. The eleventh field, prueba, is the root itself.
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

public final class ActivitySelfieWithChallengeCapturerBinding implements ViewBinding {
  /**
   * Must be a RelativeLayout, since bind casts the incoming view to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout bottomView;

  @NonNull
  public final FrameLayout cameraPreview;

  @NonNull
  public final TextView captureTitle;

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

  /**
   * Same object as rootView, assigned by a cast in bind rather than found by ID.
   */
  @NonNull
  public final RelativeLayout prueba;

  @NonNull
  public final TextView textViewFeedback;

  @NonNull
  public final ConstraintLayout topView;

  /**
   * Only bind calls this, after every lookup has returned a view.
   */
  private ActivitySelfieWithChallengeCapturerBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout bottomView, @NonNull FrameLayout cameraPreview,
      @NonNull TextView captureTitle, @NonNull ImageView ivAlicePowered,
      @NonNull RelativeLayout mainView, @NonNull ConstraintLayout middleView,
      @NonNull ProgressBar progressBarSelfieCapture,
      @NonNull RelativeLayout progressBarSelfieCaptureLayout, @NonNull RelativeLayout prueba,
      @NonNull TextView textViewFeedback, @NonNull ConstraintLayout topView) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.cameraPreview = cameraPreview;
    this.captureTitle = captureTitle;
    this.ivAlicePowered = ivAlicePowered;
    this.mainView = mainView;
    this.middleView = middleView;
    this.progressBarSelfieCapture = progressBarSelfieCapture;
    this.progressBarSelfieCaptureLayout = progressBarSelfieCaptureLayout;
    this.prueba = prueba;
    this.textViewFeedback = textViewFeedback;
    this.topView = topView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root is neither attached nor given a
   * parent's LayoutParams.
   */
  @NonNull
  public static ActivitySelfieWithChallengeCapturerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelfieWithChallengeCapturerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root's layout attributes resolve for
    // that parent type. The return value stays the inflated root.
    View root = inflater.inflate(R.layout.activity_selfie_with_challenge_capturer, parent, false);
    // parent must be non-null here, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores the ID in id before the lookup, so the break leaves id naming the view that
   * was not found. Example: if middleView is absent, the first five lookups succeed, the sixth
   * returns null, and the exception names middleView.
   */
  @NonNull
  public static ActivitySelfieWithChallengeCapturerBinding bind(@NonNull View rootView) {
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

      id = R.id.capture_title;
      TextView captureTitle = rootView.findViewById(id);
      if (captureTitle == null) {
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

      // The cast throws ClassCastException if the root is not a RelativeLayout. Because it sits in
      // the middle of the lookups, the first eight lookups have already run by then.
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

      // The root appears both as rootView and as prueba.
      return new ActivitySelfieWithChallengeCapturerBinding((RelativeLayout) rootView, bottomView,
          cameraPreview, captureTitle, ivAlicePowered, mainView, middleView,
          progressBarSelfieCapture, progressBarSelfieCaptureLayout, prueba, textViewFeedback,
          topView);
    }
    // Only reached by a break, with id holding the first ID that was not found. getResourceName
    // throws Resources.NotFoundException for an ID these resources do not define.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
