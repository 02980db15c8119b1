/*
 * Binds dialog_select_country, exposing its root ConstraintLayout and seven children looked up by
 * ID. These are two buttons, a RecyclerView, an EditText, an error TextView, a RelativeLayout and
 * a ProgressBar. inflate always inflates detached, attaches to the parent only when asked, and
 * passes the result to bind. bind looks up the children one by one and throws at the first missing
 * one, naming it, so every public field of a returned binding refers to a real view.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * The Class DialogSelectCountryBinding which helps to bind rootView with XMl.
 */
public final class DialogSelectCountryBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All view fields are public, final and non-null; the null check for each one happens in bind
   * before the constructor runs.
   */
  @NonNull
  public final Button buttonContinue;

  @NonNull
  public final Button buttonRetry;

  @NonNull
  public final RecyclerView countries;

  @NonNull
  public final EditText edittext;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final RelativeLayout linearlayout;

  @NonNull
  public final ProgressBar progressBarCountryDialog;

  /**
   * Private, so instances are created only by bind, after all seven lookups have succeeded.
   */
  private DialogSelectCountryBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull Button buttonContinue, @NonNull Button buttonRetry, @NonNull RecyclerView countries,
                                     @NonNull EditText edittext, @NonNull TextView errorTextView,
                                     @NonNull RelativeLayout linearlayout, @NonNull ProgressBar progressBarCountryDialog) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.buttonRetry = buttonRetry;
    this.countries = countries;
    this.edittext = edittext;
    this.errorTextView = errorTextView;
    this.linearlayout = linearlayout;
    this.progressBarCountryDialog = progressBarCountryDialog;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectCountryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectCountryBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attaching during inflation makes the returned view the layout root, which is what bind
    // casts.
    View view = inflater.inflate(R.layout.dialog_select_country, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; otherwise this call throws a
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
   * @return The instance of class {@link DialogSelectCountryBinding}.
   */
  @NonNull
  public static DialogSelectCountryBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single failure exit: each null lookup breaks out with id set to the
    // missing view's ID.
    missingId:
    {
      // Resource IDs in this layout mix naming forms (button_continue, buttonRetry). Each constant
      // must match the ID in the layout XML as written, while the field names are camelCase.
      id = R.id.button_continue;
      Button buttonContinue = rootView.findViewById(id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonRetry;
      Button buttonRetry = rootView.findViewById(id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.countries;
      RecyclerView countries = rootView.findViewById(id);
      if (countries == null) {
        break missingId;
      }

      id = R.id.edittext;
      EditText edittext = rootView.findViewById(id);
      if (edittext == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      TextView errorTextView = rootView.findViewById(id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.linearlayout;
      // The view with ID linearlayout is typed as a RelativeLayout; if the view under this ID were
      // not a RelativeLayout, the assignment would throw ClassCastException.
      RelativeLayout linearlayout = rootView.findViewById(id);
      if (linearlayout == null) {
        break missingId;
      }

      // This is the last lookup; if only the progress bar is missing, the message names
      // progress_bar_country_dialog.
      id = R.id.progress_bar_country_dialog;
      ProgressBar progressBarCountryDialog = rootView.findViewById(id);
      if (progressBarCountryDialog == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child has been found.
      return new DialogSelectCountryBinding((ConstraintLayout) rootView, buttonContinue, buttonRetry,
              countries, edittext, errorTextView, linearlayout, progressBarCountryDialog);
    }
    // getResourceName resolves the failing numeric ID to its full name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
