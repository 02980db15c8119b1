package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * The Class OnboardingExpirationDateItemBinding which helps to bind rootView with XMl.
 */
public final class OnboardingExpirationDateItemBinding implements ViewBinding {

  /**
   * The root and text1 refer to the same TextView object.
   */
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private OnboardingExpirationDateItemBinding(@NonNull TextView rootView,
                                              @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingExpirationDateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingExpirationDateItemBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached, so the TextView root is returned. It is added to the parent
    // by hand below if requested.
    View view = inflater.inflate(R.layout.onboarding_expiration_date_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws a NullPointerException.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind root view.
   *
   * @param rootView       The root view instance.
   *
   * @return The instance of class {@link OnboardingExpirationDateItemBinding}.
   */
  @NonNull
  public static OnboardingExpirationDateItemBinding bind(@NonNull View rootView) {
    // The explicit null check is needed because the cast alone would let null pass through without
    // an error.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is itself the single bound text view.
    return new OnboardingExpirationDateItemBinding((TextView) rootView, (TextView) rootView);
  }
}
