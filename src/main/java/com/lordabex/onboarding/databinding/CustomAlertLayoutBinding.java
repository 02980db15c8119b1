/*
 * Gives typed access to the root LinearLayout of the custom_alert_layout resource. Both inflate
 * overloads lead into bind. This layout exposes no child views by ID, so bind only checks for null
 * and casts.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * The Class CustomAlertLayoutBinding which helps to bind rootView with XMl.
 */
public final class CustomAlertLayoutBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  private CustomAlertLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomAlertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomAlertLayoutBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false here makes the inflater return the layout's own root rather than the parent,
    // so bind receives the LinearLayout; attaching is done by hand below.
    View view = inflater.inflate(R.layout.custom_alert_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, or addView throws a
      // NullPointerException.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind root view.
   *
   * @param rootView       The root view instance.
   *
   * @return The instance of class {@link CustomAlertLayoutBinding}.
   */
  @NonNull
  public static CustomAlertLayoutBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a binding with a null root would be
    // built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view's root is not a LinearLayout, for example a view
    // inflated from another layout.
    return new CustomAlertLayoutBinding((LinearLayout) rootView);
  }
}
