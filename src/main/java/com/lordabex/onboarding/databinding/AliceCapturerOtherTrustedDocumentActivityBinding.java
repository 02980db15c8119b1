/*
 * Gives typed, non-null handles to four views of the
 * alice_capturer_other_trusted_document_activity layout, whose root is a RelativeLayout. Both
 * inflate paths end in bind. bind looks up the four views by ID in field order and throws on the
 * first one it cannot find. A returned instance therefore has all four fields set.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

public final class AliceCapturerOtherTrustedDocumentActivityBinding implements ViewBinding {
  /**
   * bind casts the root to RelativeLayout, so the layout must have that root type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout aliceAnimationBackground;

  @NonNull
  public final RelativeLayout aliceAnimationView;

  @NonNull
  public final RelativeLayout aliceCameraLayout;

  @NonNull
  public final FrameLayout cameraPreview;

  /**
   * Private, so instances exist only after bind has found every view.
   */
  private AliceCapturerOtherTrustedDocumentActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout aliceAnimationBackground, @NonNull RelativeLayout aliceAnimationView,
      @NonNull RelativeLayout aliceCameraLayout, @NonNull FrameLayout cameraPreview) {
    this.rootView = rootView;
    this.aliceAnimationBackground = aliceAnimationBackground;
    this.aliceAnimationView = aliceAnimationView;
    this.aliceCameraLayout = aliceCameraLayout;
    this.cameraPreview = cameraPreview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching.
   */
  @NonNull
  public static AliceCapturerOtherTrustedDocumentActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AliceCapturerOtherTrustedDocumentActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve the root's LayoutParams. The root is attached below, and
    // only if attachToParent is true.
    View root = inflater.inflate(R.layout.alice_capturer_other_trusted_document_activity, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before each lookup, so a null result breaks out with id naming the missing view.
   * Example: if aliceCameraLayout is absent, the first two lookups succeed, the third returns
   * null, and the exception names aliceCameraLayout. cameraPreview is then never looked up.
   */
  @NonNull
  public static AliceCapturerOtherTrustedDocumentActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.aliceAnimationBackground;
      FrameLayout aliceAnimationBackground = rootView.findViewById(id);
      if (aliceAnimationBackground == null) {
        break missingId;
      }

      id = R.id.aliceAnimationView;
      RelativeLayout aliceAnimationView = rootView.findViewById(id);
      if (aliceAnimationView == null) {
        break missingId;
      }

      id = R.id.aliceCameraLayout;
      RelativeLayout aliceCameraLayout = rootView.findViewById(id);
      if (aliceCameraLayout == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      FrameLayout cameraPreview = rootView.findViewById(id);
      if (cameraPreview == null) {
        break missingId;
      }

      // The root cast happens only after all four views were found, so a wrong root type shows up
      // as ClassCastException here.
      return new AliceCapturerOtherTrustedDocumentActivityBinding((RelativeLayout) rootView,
          aliceAnimationBackground, aliceAnimationView, aliceCameraLayout, cameraPreview);
    }
    // Only reached by a break. getResourceName throws Resources.NotFoundException if the ID is not
    // a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
