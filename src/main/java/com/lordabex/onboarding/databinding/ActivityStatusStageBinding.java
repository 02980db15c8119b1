/*
 * Gives typed, non-null handles to the six views of the activity_status_stage layout, whose root
 * is a ConstraintLayout. The inflate methods inflate that layout and call bind. bind finds each
 * view by ID in field order and throws for the first missing one. A constructed instance therefore
 * holds all six views.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

public final class ActivityStatusStageBinding implements ViewBinding {
  /**
   * bind casts the incoming view to ConstraintLayout, so any other root type fails with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonStartOnboarding;

  @NonNull
  public final RecyclerView onboardingStages;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as ImageView. The assignment in bind throws ClassCastException if the view with ID
   * textView is of a different type.
   */
  @NonNull
  public final ImageView textView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  private ActivityStatusStageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonStartOnboarding, @NonNull RecyclerView onboardingStages,
      @NonNull ProgressBar progressBar, @NonNull ImageView textView, @NonNull TextView textView4,
      @NonNull TextView textView5) {
    this.rootView = rootView;
    this.buttonStartOnboarding = buttonStartOnboarding;
    this.onboardingStages = onboardingStages;
    this.progressBar = progressBar;
    this.textView = textView;
    this.textView4 = textView4;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStatusStageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatusStageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here so the method returns the inflated root, not the parent.
    // Attaching happens separately, and only when asked.
    View root = inflater.inflate(R.layout.activity_status_stage, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id tracks the ID being looked up, so a null result jumps past the constructor with the missing
   * ID still set. Example: without onboarding_stages, the button lookup succeeds, the second
   * lookup returns null, and the message names onboarding_stages.
   */
  @NonNull
  public static ActivityStatusStageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.button_start_onboarding;
      Button buttonStartOnboarding = rootView.findViewById(id);
      if (buttonStartOnboarding == null) {
        break missingId;
      }

      id = R.id.onboarding_stages;
      RecyclerView onboardingStages = rootView.findViewById(id);
      if (onboardingStages == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textView;
      ImageView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = rootView.findViewById(id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = rootView.findViewById(id);
      if (textView5 == null) {
        break missingId;
      }

      // Reached only once all six lookups have succeeded.
      return new ActivityStatusStageBinding((ConstraintLayout) rootView, buttonStartOnboarding,
          onboardingStages, progressBar, textView, textView4, textView5);
    }
    // getResourceName throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
