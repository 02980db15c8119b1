/*
 * Binds the Lottie animation layout by inflating it or accepting an existing root, then finding
 * ten required children by ID, from the animation view through the overlay layout. The found views
 * go to a private constructor and are exposed as final fields. Both inflate overloads end in bind.
 * Every path therefore yields either a fully populated instance or a NullPointerException naming
 * the first view that was not found.
 */
package com.lordabex.onboarding.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lordabex.onboarding.LayoutIds;
import com.lordabex.onboarding.ViewIds;

public final class LottieLayoutBinding {
    /**
     * Holds the inflated root; bind casts it to RelativeLayout, so the layout's root element must
     * be that type.
     */
    private final RelativeLayout rootView;

    public final LottieAnimationView animationView;

    public final ConstraintLayout headerLayout;

    public final FrameLayout previewContainer;

    public final ConstraintLayout contentLayout;

    public final ConstraintLayout footerLayout;

    public final ImageView iconImage;

    public final ConstraintLayout topPanel;

    public final ConstraintLayout middlePanel;

    public final ConstraintLayout bottomPanel;

    public final ConstraintLayout overlayLayout;

    /**
     * Called from bind only once all ten lookups have returned non-null views.
     */
    private LottieLayoutBinding(RelativeLayout rootView, LottieAnimationView animationView, ConstraintLayout headerLayout,
                               FrameLayout previewContainer, ConstraintLayout contentLayout,
                               ConstraintLayout footerLayout, ImageView iconImage,
                               ConstraintLayout topPanel, ConstraintLayout middlePanel, ConstraintLayout bottomPanel,
                               ConstraintLayout overlayLayout) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.headerLayout = headerLayout;
        this.previewContainer = previewContainer;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.iconImage = iconImage;
        this.topPanel = topPanel;
        this.middlePanel = middlePanel;
        this.bottomPanel = bottomPanel;
        this.overlayLayout = overlayLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * No parent and no attachment: the caller is responsible for adding getRoot() to a view
     * hierarchy.
     */
    public static LottieLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must not be null, because the root is added with
     * parent.addView after inflation.
     */
    public static LottieLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and adding afterwards makes this call return the
        // inflated root itself, which bind needs to search from.
        View root = inflater.inflate(LayoutIds.lottieLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The nested checks stop at the first null lookup; because id is reassigned before each
     * lookup, its value at that point is the missing view's ID. With every view present, the chain
     * reaches the constructor and the throw below is never reached.
     */
    public static LottieLayoutBinding bind(View rootView) {
        int id;
        id = ViewIds.animationView;
        LottieAnimationView animationView = rootView.findViewById(id);
        if (animationView != null) {
            id = ViewIds.headerLayout;
            ConstraintLayout headerLayout = rootView.findViewById(id);
            if (headerLayout != null) {
                id = ViewIds.previewContainer;
                FrameLayout previewContainer = rootView.findViewById(id);
                if (previewContainer != null) {
                    id = ViewIds.contentLayout;
                    ConstraintLayout contentLayout = rootView.findViewById(id);
                    if (contentLayout != null) {
                        id = ViewIds.footerLayout;
                        ConstraintLayout footerLayout = rootView.findViewById(id);
                        if (footerLayout != null) {
                            id = ViewIds.iconImage;
                            ImageView iconImage = rootView.findViewById(id);
                            if (iconImage != null) {
                                id = ViewIds.topPanel;
                                ConstraintLayout topPanel = rootView.findViewById(id);
                                if (topPanel != null) {
                                    id = ViewIds.middlePanel;
                                    ConstraintLayout middlePanel = rootView.findViewById(id);
                                    if (middlePanel != null) {
                                        id = ViewIds.bottomPanel;
                                        ConstraintLayout bottomPanel = rootView.findViewById(id);
                                        if (bottomPanel != null) {
                                            id = ViewIds.overlayLayout;
                                            ConstraintLayout overlayLayout = rootView.findViewById(id);
                                            if (overlayLayout != null) {
                                                // A root that is not a RelativeLayout throws
                                                // ClassCastException here, only after all ten
                                                // lookups have succeeded.
                                                return new LottieLayoutBinding((RelativeLayout) rootView, animationView, headerLayout, previewContainer,
                                                        contentLayout, footerLayout, iconImage,
                                                        topPanel, middlePanel, bottomPanel, overlayLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Builds the message from the resource name of the last ID tried, so callers see a
        // NullPointerException naming the view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
