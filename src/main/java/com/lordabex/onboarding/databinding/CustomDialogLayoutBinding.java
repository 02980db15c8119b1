/*
 * Binds custom_dialog_layout, exposing its root LinearLayout plus a ListView and a TextView looked
 * up by ID. inflate always builds the view detached, attaches it to the parent only on request,
 * and then hands it to bind. bind looks up each required child in turn and fails at the first one
 * that is absent, so a binding only exists when both children were found.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * The Class CustomDialogLayoutBinding which helps to bind rootView with XMl.
 */
public final class CustomDialogLayoutBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView textView;

  /**
   * Private, so instances come only from bind, after both lookups have returned non-null views.
   */
  private CustomDialogLayoutBinding(@NonNull LinearLayout rootView,
                                    @NonNull ListView listView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.listView = listView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDialogLayoutBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // False is passed so the returned view is the layout root and not the parent; attaching
    // happens separately below.
    View view = inflater.inflate(R.layout.custom_dialog_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind root view.
   *
   * @param rootView       The root view instance.
   *
   * @return The instance of class {@link CustomDialogLayoutBinding}.
   */
  @NonNull
  public static CustomDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one exit for any missing view. Because id always holds the last ID
    // tried, a break leaves it naming exactly the lookup that returned null.
    missingId:
    {
      id = R.id.list_view;
      // findViewById searches the root and its descendants. If list_view is missing, the break
      // leaves id = R.id.list_view and the text_view lookup never runs.
      ListView listView = rootView.findViewById(id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The root itself is cast, so a root that is not a LinearLayout throws ClassCastException
      // even when both children exist.
      return new CustomDialogLayoutBinding((LinearLayout) rootView,  listView, textView);
    }
    // getResourceName turns the numeric ID into its full resource name, so the exception message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
