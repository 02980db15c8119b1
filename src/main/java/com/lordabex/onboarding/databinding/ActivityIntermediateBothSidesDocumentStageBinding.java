/*
 * Wraps the activity_intermediate_both_sides_document_stage layout, a ConstraintLayout root
 * holding front and back side images, icons and labels, two nested ConstraintLayouts, a progress
 * bar, and title and description texts. inflate builds the hierarchy and passes its root to bind;
 * bind fetches the eleven children by ID in a fixed order and constructs the binding only when all
 * are present. Each field is final and points at the view in the inflated tree, so updates through
 * the binding act on what the screen shows.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * The private constructor makes bind the only way to get an instance, which keeps the
 * all-views-present rule.
 */
public final class ActivityIntermediateBothSidesDocumentStageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView backSide;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ConstraintLayout constraintLayout3;

    @NonNull
    public final TextView frontSide;

    @NonNull
    public final ImageView ivBackSide;

    @NonNull
    public final ImageView ivBackSideIcon;

    @NonNull
    public final ImageView ivFrontSide;

    @NonNull
    public final ImageView ivFrontSideIcon;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvDocumentCaptureDescription;

    @NonNull
    public final TextView tvDocumentCaptureTitle;

    /**
     * Stores references only; bind guarantees none of the twelve arguments is null.
     */
    private ActivityIntermediateBothSidesDocumentStageBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView backSide, @NonNull ConstraintLayout constraintLayout,
            @NonNull ConstraintLayout constraintLayout3, @NonNull TextView frontSide,
            @NonNull ImageView ivBackSide, @NonNull ImageView ivBackSideIcon,
            @NonNull ImageView ivFrontSide, @NonNull ImageView ivFrontSideIcon,
            @NonNull ProgressBar progressBar, @NonNull TextView tvDocumentCaptureDescription,
            @NonNull TextView tvDocumentCaptureTitle) {
        this.rootView = rootView;
        this.backSide = backSide;
        this.constraintLayout = constraintLayout;
        this.constraintLayout3 = constraintLayout3;
        this.frontSide = frontSide;
        this.ivBackSide = ivBackSide;
        this.ivBackSideIcon = ivBackSideIcon;
        this.ivFrontSide = ivFrontSide;
        this.ivFrontSideIcon = ivFrontSideIcon;
        this.progressBar = progressBar;
        this.tvDocumentCaptureDescription = tvDocumentCaptureDescription;
        this.tvDocumentCaptureTitle = tvDocumentCaptureTitle;
    }

    /**
     * Gives the root as a ConstraintLayout, narrower than the View that ViewBinding declares.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attach, leaving the caller to add getRoot() to a
     * container.
     */
    @NonNull
    public static ActivityIntermediateBothSidesDocumentStageBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityIntermediateBothSidesDocumentStageBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach=false, inflate returns the layout's root, which is what bind expects, while
        // parent still supplies layout params.
        View root = inflater.inflate(R.layout.activity_intermediate_both_sides_document_stage, parent, false);
        // The view is added to parent here, once; a null parent with attachToParent true ends in a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root is cast to ConstraintLayout only on the success path, so a wrong root type surfaces
     * as a ClassCastException after the ID checks.
     */
    @NonNull
    public static ActivityIntermediateBothSidesDocumentStageBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one breaks out with its ID.
        int id;
        missingId: {
            // The first absent ID ends the search: for a layout lacking both iv_back_side and
            // tv_document_capture_title, only iv_back_side is reported.
            id = R.id.back_side;
            // findViewById looks through rootView and all of its descendants, binding the first
            // match if an ID appears twice.
            TextView backSide = rootView.findViewById(id);
            if (backSide == null) {
                break missingId;
            }

            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = rootView.findViewById(id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.constraintLayout3;
            ConstraintLayout constraintLayout3 = rootView.findViewById(id);
            if (constraintLayout3 == null) {
                break missingId;
            }

            id = R.id.front_side;
            TextView frontSide = rootView.findViewById(id);
            if (frontSide == null) {
                break missingId;
            }

            id = R.id.iv_back_side;
            ImageView ivBackSide = rootView.findViewById(id);
            if (ivBackSide == null) {
                break missingId;
            }

            id = R.id.iv_back_side_icon;
            ImageView ivBackSideIcon = rootView.findViewById(id);
            if (ivBackSideIcon == null) {
                break missingId;
            }

            id = R.id.iv_front_side;
            ImageView ivFrontSide = rootView.findViewById(id);
            if (ivFrontSide == null) {
                break missingId;
            }

            id = R.id.iv_front_side_icon;
            ImageView ivFrontSideIcon = rootView.findViewById(id);
            if (ivFrontSideIcon == null) {
                break missingId;
            }

            // Shares the progress_bar ID with the single-side and country selection bindings.
            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tv_document_capture_description;
            TextView tvDocumentCaptureDescription = rootView.findViewById(id);
            if (tvDocumentCaptureDescription == null) {
                break missingId;
            }

            id = R.id.tv_document_capture_title;
            TextView tvDocumentCaptureTitle = rootView.findViewById(id);
            if (tvDocumentCaptureTitle == null) {
                break missingId;
            }

            // Runs only after all eleven lookups returned a view.
            return new ActivityIntermediateBothSidesDocumentStageBinding((ConstraintLayout) rootView,
                    backSide, constraintLayout, constraintLayout3, frontSide, ivBackSide,
                    ivBackSideIcon, ivFrontSide, ivFrontSideIcon, progressBar,
                    tvDocumentCaptureDescription, tvDocumentCaptureTitle);
        }
        // Uses the ID left in id by the failed step, so the message names exactly the view that
        // stopped the lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
