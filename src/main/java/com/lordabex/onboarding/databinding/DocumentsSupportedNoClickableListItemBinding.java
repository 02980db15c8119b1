/*
 * Binds documents_supported_no_clickable_list_item, exposing its root CardView and five children
 * by ID. The lookups use the same IDs as the clickable list item binding plus layout_stage_text.
 * inflate builds the view detached, attaches it on request, and delegates to bind. bind requires
 * every child and throws naming the first missing one, so a view lacking layout_stage_text can
 * never be bound here.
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
 * The Class DocumentsSupportedNoClickableListItemBinding which helps to bind rootView with XMl.
 */
public final class DocumentsSupportedNoClickableListItemBinding implements ViewBinding {

  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivStageIcon;

  @NonNull
  public final ConstraintLayout layoutStageIcon;

  @NonNull
  public final ConstraintLayout layoutStageText;

  @NonNull
  public final ConstraintLayout lineBorder;

  @NonNull
  public final TextView tvStageTitle;

  /**
   * Private, so instances come only from bind once all five lookups have returned views.
   */
  private DocumentsSupportedNoClickableListItemBinding(
      @NonNull CardView rootView,
      @NonNull ImageView ivStageIcon,
      @NonNull ConstraintLayout layoutStageIcon, @NonNull ConstraintLayout layoutStageText,
      @NonNull ConstraintLayout lineBorder, @NonNull TextView tvStageTitle) {
    this.rootView = rootView;
    this.ivStageIcon = ivStageIcon;
    this.layoutStageIcon = layoutStageIcon;
    this.layoutStageText = layoutStageText;
    this.lineBorder = lineBorder;
    this.tvStageTitle = tvStageTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentsSupportedNoClickableListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentsSupportedNoClickableListItemBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false returns the layout root itself, which bind then casts to CardView.
    View view = inflater.inflate(R.layout.documents_supported_no_clickable_list_item, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true.
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Bind root view.
   *
   * @param rootView       The root view instance.
   *
   * @return The instance of class {@link DocumentsSupportedNoClickableListItemBinding}.
   */
  @NonNull
  public static DocumentsSupportedNoClickableListItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block collects all lookups, and any null result breaks out with id set to that
    // view's ID.
    missingId:
    {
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

      // This lookup is the only one not done by the clickable item binding; its absence makes bind
      // throw with layout_stage_text in the message.
      id = R.id.layout_stage_text;
      ConstraintLayout layoutStageText = rootView.findViewById(id);
      if (layoutStageText == null) {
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

      // Construction happens only after every lookup succeeded; the cast throws ClassCastException
      // if the root is not a CardView.
      return new DocumentsSupportedNoClickableListItemBinding((CardView) rootView, ivStageIcon,
          layoutStageIcon, layoutStageText, lineBorder, tvStageTitle);
    }
    // Resolves the missing numeric ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
