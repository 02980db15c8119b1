/*
 * Binds one status row, inflated from R.layout.status_list_item with a CardView root, and holds
 * typed references to its stage icon, its status image, its icon container, its border line and
 * its title. The inflate overloads build the view tree and hand it to bind. bind resolves the five
 * ids in a fixed order and throws a NullPointerException naming the first one it cannot find.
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

public final class StatusListItemBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView ivStageIcon;

    @NonNull
    public final ImageView ivStageStatus;

    @NonNull
    public final ConstraintLayout layoutStageIcon;

    @NonNull
    public final ConstraintLayout lineBorder;

    @NonNull
    public final TextView tvStageTitle;

    /**
     * Private, so instances come only from bind after all five views have been found and checked
     * non-null.
     */
    private StatusListItemBinding(@NonNull CardView rootView, @NonNull ImageView ivStageIcon,
            @NonNull ImageView ivStageStatus, @NonNull ConstraintLayout layoutStageIcon,
            @NonNull ConstraintLayout lineBorder, @NonNull TextView tvStageTitle) {
        this.rootView = rootView;
        this.ivStageIcon = ivStageIcon;
        this.ivStageStatus = ivStageStatus;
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
    public static StatusListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing the parent lets the inflater build the row's layout params while still returning the
     * row itself; attachToParent true requires a non-null parent.
     */
    @NonNull
    public static StatusListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.status_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Usable on a row inflated elsewhere, as long as its root is a CardView and all five ids exist
     * under it.
     */
    @NonNull
    public static StatusListItemBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in declaration order and the first null breaks out with id still set. For
        // example, if both line_border and tv_stage_title are missing, the message names
        // line_border, because that lookup comes first.
        missingId: {
            id = R.id.iv_stage_icon;
            ImageView ivStageIcon = (ImageView) rootView.findViewById(id);
            if (ivStageIcon == null) {
                break missingId;
            }

            id = R.id.iv_stage_status;
            ImageView ivStageStatus = (ImageView) rootView.findViewById(id);
            if (ivStageStatus == null) {
                break missingId;
            }

            id = R.id.layout_stage_icon;
            ConstraintLayout layoutStageIcon = (ConstraintLayout) rootView.findViewById(id);
            if (layoutStageIcon == null) {
                break missingId;
            }

            id = R.id.line_border;
            ConstraintLayout lineBorder = (ConstraintLayout) rootView.findViewById(id);
            if (lineBorder == null) {
                break missingId;
            }

            id = R.id.tv_stage_title;
            TextView tvStageTitle = (TextView) rootView.findViewById(id);
            if (tvStageTitle == null) {
                break missingId;
            }

            // Reached only when all five lookups succeeded; the cast throws ClassCastException if
            // the root is not a CardView.
            return new StatusListItemBinding((CardView) rootView, ivStageIcon, ivStageStatus,
                    layoutStageIcon, lineBorder, tvStageTitle);
        }
        // Turns the failed id into its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
