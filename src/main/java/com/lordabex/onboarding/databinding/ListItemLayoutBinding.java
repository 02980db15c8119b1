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
 * The Class ListItemLayoutBinding which helps to bind rootView with XMl.
 */
public final class ListItemLayoutBinding implements ViewBinding {

  /**
   * The root and text1 are the same TextView object, so a change made through either field affects
   * the other.
   */
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ListItemLayoutBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLayoutBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached, so bind receives the TextView root and not the parent.
    View view = inflater.inflate(R.layout.list_item_layout, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind root view.
   *
   * @param rootView       The root view instance.
   *
   * @return The instance of class {@link ListItemLayoutBinding}.
   */
  @NonNull
  public static ListItemLayoutBinding bind(@NonNull View rootView) {
    // Unlike the bind methods that do lookups, this one checks for null explicitly, since it calls
    // no method on rootView before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is itself the single bound text view.
    return new ListItemLayoutBinding((TextView) rootView, (TextView) rootView);
  }
}
