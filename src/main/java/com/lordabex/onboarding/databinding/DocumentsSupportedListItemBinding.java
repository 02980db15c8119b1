/*
 * Binds documents_supported_list_item, exposing its root CardView and four children found by ID:
 * an icon ImageView, two ConstraintLayouts and a title TextView. inflate creates the view without
 * attaching it, attaches it when requested, and calls bind. bind looks up each child in a fixed
 * order and throws naming the first one it cannot find.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * The Class DocumentsSupportedListItemBinding which helps to bind rootView with XMl.
 */
public final class DocumentsSupportedListItemBinding implements ViewBinding {

  /**
   * The root is typed as CardView, so getRoot returns it without a cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivStageIcon;

  @NonNull
  public final ConstraintLayout layoutStageIcon;

  @NonNull
  public final ConstraintLayout lineBorder;

  @NonNull
  public final TextView tvStageTitle;

  /**
   * Private, so callers must go through bind or inflate, which check every child first.
   */
  private DocumentsSupportedListItemBinding(
      @NonNull CardView rootView,
      @NonNull ImageView ivStageIcon,
      @NonNull ConstraintLayout layoutStageIcon,
      @NonNull ConstraintLayout lineBorder,
      @NonNull TextView tvStageTitle) {
    this.rootView = rootView;
    this.ivStageIcon = ivStageIcon;
    this.layoutStageIcon = layoutStageIcon;
    this.lineBorder = lineBorder;
    this.tvStageTitle = tvStageTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentsSupportedListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentsSupportedListItemBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The false argument keeps the inflater from returning the parent, so bind receives the
    // CardView root.
    View view = inflater.inflate(R.layout.documents_supported_list_item, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true but no parent was given.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind root view.
   *
   * @param rootView       The root view instance.
   *
   * @return The instance of class {@link DocumentsSupportedListItemBinding}.
   */
  @NonNull
  public static DocumentsSupportedListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks here with id holding the missing ID. The code after the block then
    // turns that ID into the exception message.
    missingId:
    {
      // The order of lookups decides which view is reported: with both iv_stage_icon and
      // tv_stage_title absent, only iv_stage_icon is named.
      id = R.id.iv_stage_icon;
      ImageView ivStageIcon = rootView.findViewById(id);
      if (ivStageIcon == null) {
        break missingId;
      }

      id = R.id.layout_stage_icon;
      ConstraintLayout layoutStageIcon = rootView.findViewById(id);
      if (layoutStageIcon == null) {
        break missingId;
      }

      id = R.id.line_border;
      ConstraintLayout lineBorder = rootView.findViewById(id);
      if (lineBorder == null) {
        break missingId;
      }

      id = R.id.tv_stage_title;
      TextView tvStageTitle = rootView.findViewById(id);
      if (tvStageTitle == null) {
        break missingId;
      }

      // The root is cast to CardView; a root of another type throws ClassCastException.
      return new DocumentsSupportedListItemBinding((CardView) rootView, ivStageIcon,
          layoutStageIcon, lineBorder, tvStageTitle);
    }
    // Converts the integer ID left in id into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
