/*
 * Holds typed references to the views of the activity_capture_any_document layout, whose root is a
 * RelativeLayout. Both inflate methods end in bind, and a caller with an already inflated view can
 * call bind directly. bind resolves ten child views by ID and throws if any is absent, so an
 * instance exists only when every public field is set and non-null. The fields point at the live
 * view objects, so changes made through them show on screen.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.lordabex.onboarding.R;

public final class ActivityCaptureAnyDocumentBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; it is the view handed to bind itself, not a view
     * found by ID.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LottieAnimationView animationView;

    @NonNull
    public final ConstraintLayout bottomView;

    @NonNull
    public final FrameLayout cameraPreview;

    @NonNull
    public final ConstraintLayout gradientBottomView;

    @NonNull
    public final ConstraintLayout gradientTopView;

    @NonNull
    public final ImageView ivCardHorizontalIcon;

    @NonNull
    public final ConstraintLayout layoutGuidesOrientationHorizontalIcon;

    @NonNull
    public final ConstraintLayout layoutGuidesOrientationIcons;

    @NonNull
    public final ConstraintLayout middleView;

    @NonNull
    public final ConstraintLayout topView;

    private ActivityCaptureAnyDocumentBinding(@NonNull RelativeLayout rootView,
            @NonNull LottieAnimationView animationView, @NonNull ConstraintLayout bottomView,
            @NonNull FrameLayout cameraPreview, @NonNull ConstraintLayout gradientBottomView,
            @NonNull ConstraintLayout gradientTopView, @NonNull ImageView ivCardHorizontalIcon,
            @NonNull ConstraintLayout layoutGuidesOrientationHorizontalIcon,
            @NonNull ConstraintLayout layoutGuidesOrientationIcons,
            @NonNull ConstraintLayout middleView, @NonNull ConstraintLayout topView) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.bottomView = bottomView;
        this.cameraPreview = cameraPreview;
        this.gradientBottomView = gradientBottomView;
        this.gradientTopView = gradientTopView;
        this.ivCardHorizontalIcon = ivCardHorizontalIcon;
        this.layoutGuidesOrientationHorizontalIcon = layoutGuidesOrientationHorizontalIcon;
        this.layoutGuidesOrientationIcons = layoutGuidesOrientationIcons;
        this.middleView = middleView;
        this.topView = topView;
    }

    /**
     * Narrows the View return type of ViewBinding to RelativeLayout, so callers can use
     * RelativeLayout methods without a cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout params from a container and is not attached; the
     * caller must place getRoot() itself.
     */
    @NonNull
    public static ActivityCaptureAnyDocumentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCaptureAnyDocumentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving the inflater the parent but attach=false lets it take layout params from parent
        // without adding the view, so the add below happens at most once and bind gets the
        // layout's own root rather than parent.
        View root = inflater.inflate(R.layout.activity_capture_any_document, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast to RelativeLayout comes only after all ten lookups succeed, so a root of another
     * type passes the ID checks and then fails with a ClassCastException.
     */
    @NonNull
    public static ActivityCaptureAnyDocumentBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one breaks out with its ID.
        int id;
        missingId: {
            // The lookup order decides which ID is reported when several are absent: with
            // animation_view present but bottomView and topView both missing, the exception names
            // bottomView.
            id = R.id.animation_view;
            // findViewById searches rootView and its descendants; if the layout repeats an ID,
            // only the view it returns is bound.
            LottieAnimationView animationView = rootView.findViewById(id);
            if (animationView == null) {
                break missingId;
            }

            id = R.id.bottomView;
            ConstraintLayout bottomView = rootView.findViewById(id);
            if (bottomView == null) {
                break missingId;
            }

            id = R.id.cameraPreview;
            FrameLayout cameraPreview = rootView.findViewById(id);
            if (cameraPreview == null) {
                break missingId;
            }

            id = R.id.gradientBottomView;
            ConstraintLayout gradientBottomView = rootView.findViewById(id);
            if (gradientBottomView == null) {
                break missingId;
            }

            id = R.id.gradientTopView;
            ConstraintLayout gradientTopView = rootView.findViewById(id);
            if (gradientTopView == null) {
                break missingId;
            }

            id = R.id.iv_card_horizontal_icon;
            ImageView ivCardHorizontalIcon = rootView.findViewById(id);
            if (ivCardHorizontalIcon == null) {
                break missingId;
            }

            id = R.id.layoutGuidesOrientationHorizontalIcon;
            ConstraintLayout layoutGuidesOrientationHorizontalIcon = rootView.findViewById(id);
            if (layoutGuidesOrientationHorizontalIcon == null) {
                break missingId;
            }

            id = R.id.layoutGuidesOrientationIcons;
            ConstraintLayout layoutGuidesOrientationIcons = rootView.findViewById(id);
            if (layoutGuidesOrientationIcons == null) {
                break missingId;
            }

            id = R.id.middleView;
            ConstraintLayout middleView = rootView.findViewById(id);
            if (middleView == null) {
                break missingId;
            }

            id = R.id.topView;
            ConstraintLayout topView = rootView.findViewById(id);
            if (topView == null) {
                break missingId;
            }

            // Reached only after all ten lookups are non-null; returning here leaves the labeled
            // block, so the code below runs only after a break.
            return new ActivityCaptureAnyDocumentBinding((RelativeLayout) rootView, animationView,
                    bottomView, cameraPreview, gradientBottomView, gradientTopView,
                    ivCardHorizontalIcon, layoutGuidesOrientationHorizontalIcon,
                    layoutGuidesOrientationIcons, middleView, topView);
        }
        // id still holds the ID whose lookup failed, and getResourceName gives its
        // package:type/entry name, so the message ends in something like id/cameraPreview.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
