/*
 * Binds dialog_bottom_notification_action, exposing its root CoordinatorLayout and four children
 * found by ID: two LinearLayouts and two ImageViews. inflate builds the view without attaching it,
 * adds it to the parent only when asked, and then delegates to bind. bind checks the children in a
 * fixed order and stops at the first one that is missing, reporting that child's resource name. A
 * binding is created only when all four children are present.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * The Class DialogBottomNotificationActionBinding which helps to bind rootView with XMl.
 */
public final class DialogBottomNotificationActionBinding implements ViewBinding {

  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Public final view references are set once in the constructor; because bind rejects nulls, they
   * are never null.
   */
  @NonNull
  public final LinearLayout aliceOnboardingFileSelectButton;

  @NonNull
  public final LinearLayout aliceOnboardingSelectCameraButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  /**
   * Private, so the only way to build an instance is through bind's checked lookups.
   */
  private DialogBottomNotificationActionBinding(
      @NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout aliceOnboardingFileSelectButton,
      @NonNull LinearLayout aliceOnboardingSelectCameraButton, @NonNull ImageView imageView,
      @NonNull ImageView imageView2) {
    this.rootView = rootView;
    this.aliceOnboardingFileSelectButton = aliceOnboardingFileSelectButton;
    this.aliceOnboardingSelectCameraButton = aliceOnboardingSelectCameraButton;
    this.imageView = imageView;
    this.imageView2 = imageView2;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomNotificationActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomNotificationActionBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root that bind expects, not the
    // parent.
    View view = inflater.inflate(R.layout.dialog_bottom_notification_action, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind root view.
   *
   * @param rootView       The root view instance.
   *
   * @return The instance of class {@link DialogBottomNotificationActionBinding}.
   */
  @NonNull
  public static DialogBottomNotificationActionBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block with id still set to the ID that was not found.
    // Control then falls through to the exception below instead of reaching the return.
    missingId:
    {
      // The lookups run in this order, so when several views are missing, only the first (here
      // aliceOnboardingFileSelectButton) is reported.
      id = R.id.aliceOnboardingFileSelectButton;
      LinearLayout aliceOnboardingFileSelectButton = rootView.findViewById(id);
      if (aliceOnboardingFileSelectButton == null) {
        break missingId;
      }

      id = R.id.aliceOnboardingSelectCameraButton;
      LinearLayout aliceOnboardingSelectCameraButton = rootView.findViewById(id);
      if (aliceOnboardingSelectCameraButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout; a root of any other type throws ClassCastException
      // after all four lookups have succeeded.
      return new DialogBottomNotificationActionBinding((CoordinatorLayout) rootView,
          aliceOnboardingFileSelectButton, aliceOnboardingSelectCameraButton, imageView, imageView2);
    }
    // Turns the numeric ID held in id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
