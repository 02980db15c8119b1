/*
 * Gives typed access to the root ConstraintLayout of onboarding_permissions_layout. No child views
 * are exposed, so bind only checks for null and casts. Both inflate overloads end in bind.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * The Class OnboardingPermissionsLayoutBinding which helps to bind rootView with XMl.
 */
public final class OnboardingPermissionsLayoutBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Private, so the only entry points are bind and the two inflate methods.
   */
  private OnboardingPermissionsLayoutBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingPermissionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingPermissionsLayoutBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false makes the returned view the ConstraintLayout root instead of the
    // parent.
    View view = inflater.inflate(R.layout.onboarding_permissions_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; a null parent throws a
      // NullPointerException here.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind root view.
   *
   * @param rootView       The root view instance.
   *
   * @return The instance of class {@link OnboardingPermissionsLayoutBinding}.
   */
  @NonNull
  public static OnboardingPermissionsLayoutBinding bind(@NonNull View rootView) {
    // Needed because casting null would succeed and silently produce a binding with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout throws ClassCastException here.
    return new OnboardingPermissionsLayoutBinding((ConstraintLayout) rootView);
  }
}
