/*
 * Gives typed access to the activity_intermediate_single_side_document_stage layout: a
 * ConstraintLayout root with one nested ConstraintLayout, a front side label, image and icon, a
 * progress bar, and title and description texts. inflate produces the view tree and bind extracts
 * the seven children by ID, throwing if any is missing. Its seven IDs are the subset of those
 * bound by ActivityIntermediateBothSidesDocumentStageBinding without the back side views and
 * constraintLayout3.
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
 * Built only through bind, because the constructor is private.
 */
public final class ActivityIntermediateSingleSideDocumentStageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final TextView frontSide;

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
     * Holds the checked views; no further validation is done.
     */
    private ActivityIntermediateSingleSideDocumentStageBinding(
            @NonNull ConstraintLayout rootView, @NonNull ConstraintLayout constraintLayout,
            @NonNull TextView frontSide, @NonNull ImageView ivFrontSide,
            @NonNull ImageView ivFrontSideIcon, @NonNull ProgressBar progressBar,
            @NonNull TextView tvDocumentCaptureDescription,
            @NonNull TextView tvDocumentCaptureTitle) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.frontSide = frontSide;
        this.ivFrontSide = ivFrontSide;
        this.ivFrontSideIcon = ivFrontSideIcon;
        this.progressBar = progressBar;
        this.tvDocumentCaptureDescription = tvDocumentCaptureDescription;
        this.tvDocumentCaptureTitle = tvDocumentCaptureTitle;
    }

    /**
     * Typed as ConstraintLayout so callers need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Calls the full form with no parent and no attach.
     */
    @NonNull
    public static ActivityIntermediateSingleSideDocumentStageBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityIntermediateSingleSideDocumentStageBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Forcing attach to false makes inflate return the layout root for bind while parent still
        // sets layout params.
        View root = inflater.inflate(R.layout.activity_intermediate_single_side_document_stage, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A root that is not a ConstraintLayout passes the lookups and then fails at the cast with a
     * ClassCastException.
     */
    @NonNull
    public static ActivityIntermediateSingleSideDocumentStageBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one breaks out with its ID.
        int id;
        missingId: {
            // Lookup order decides the reported ID: if front_side and progress_bar are both
            // absent, front_side is named because it is tried first.
            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = rootView.findViewById(id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.front_side;
            TextView frontSide = rootView.findViewById(id);
            if (frontSide == null) {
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

            // Only reached when all seven lookups found a view.
            return new ActivityIntermediateSingleSideDocumentStageBinding(
                    (ConstraintLayout) rootView, constraintLayout, frontSide, ivFrontSide,
                    ivFrontSideIcon, progressBar, tvDocumentCaptureDescription,
                    tvDocumentCaptureTitle);
        }
        // id is the ID whose lookup returned null; its resource name goes into the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
