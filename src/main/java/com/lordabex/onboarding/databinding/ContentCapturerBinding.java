/*
 * Gives a typed, non-null handle to the one cameraPreview view of the content_capturer layout,
 * plus its ConstraintLayout root. Both inflate methods inflate the layout and then call bind,
 * which finds the view by ID or throws.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

public final class ContentCapturerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout cameraPreview;

  private ContentCapturerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cameraPreview) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentCapturerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCapturerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root's LayoutParams match the parent type.
    // Attaching is done below only when requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.content_capturer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With one lookup, the only way out of the labelled block other than the return is a missing
   * cameraPreview, so the exception always names that ID.
   */
  @NonNull
  public static ContentCapturerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.cameraPreview;
      FrameLayout cameraPreview = rootView.findViewById(id);
      if (cameraPreview == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, and a non-ConstraintLayout root throws
      // ClassCastException here.
      return new ContentCapturerBinding((ConstraintLayout) rootView, cameraPreview);
    }
    // getResourceName throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
