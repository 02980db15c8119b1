/*
 * Inflates or wraps the image-progress layout and finds ten required child views by ID, then
 * stores them with the root in final fields. Callers use one of the inflate overloads, or call
 * bind on a view that is already inflated. Both paths end in bind, which looks the views up one by
 * one in a fixed order and passes them to the private constructor. An instance therefore exists
 * only when every view was found. The root is kept twice: privately for getRoot and publicly as
 * rootContainer.
 */
package com.lordabex.onboarding.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordabex.onboarding.LayoutIds;
import com.lordabex.onboarding.ViewIds;

public final class ImageProgressLayoutBinding {

    /**
     * Same object as rootContainer; both come from the single root cast in bind.
     */
    private final RelativeLayout rootView;

    public final ConstraintLayout headerLayout;

    public final FrameLayout previewContainer;

    public final TextView subtitleText;

    public final ImageView statusIcon;

    public final RelativeLayout progressContainer;

    public final ConstraintLayout bottomPanel;

    public final ProgressBar progressBar;

    public final RelativeLayout footerContainer;

    /**
     * Not looked up by ID: bind fills it with the root view itself, so it is the same object
     * getRoot() returns.
     */
    public final RelativeLayout rootContainer;

    public final TextView overlayText;

    public final ConstraintLayout overlayLayout;

    /**
     * Only bind calls this, and only after every lookup returned a view, so no argument reaching
     * it is null.
     */
    private ImageProgressLayoutBinding(RelativeLayout rootView, ConstraintLayout headerLayout,
                                       FrameLayout previewContainer, TextView subtitleText,
                                       ImageView statusIcon, RelativeLayout progressContainer,
                                       ConstraintLayout bottomPanel, ProgressBar progressBar,
                                       RelativeLayout footerContainer, RelativeLayout rootContainer,
                                       TextView overlayText, ConstraintLayout overlayLayout) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.previewContainer = previewContainer;
        this.subtitleText = subtitleText;
        this.statusIcon = statusIcon;
        this.progressContainer = progressContainer;
        this.bottomPanel = bottomPanel;
        this.progressBar = progressBar;
        this.footerContainer = footerContainer;
        this.rootContainer = rootContainer;
        this.overlayText = overlayText;
        this.overlayLayout = overlayLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root's layout parameters are not resolved against any
     * container and the view stays detached until the caller adds it.
     */
    public static ImageProgressLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater only so it can build matching layout parameters;
     * attaching is done separately with addView, so a true attachToParent needs a non-null parent.
     */
    public static ImageProgressLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so the value returned here is the
        // layout root and not the parent, which is what bind needs.
        View root = inflater.inflate(LayoutIds.imageProgressLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup runs only after the previous one succeeded, and id always holds the ID being
     * tried, so when the chain falls through, id names the first missing view. For example, if
     * statusIcon is absent, the first three lookups succeed, the fourth returns null, and the
     * exception reports statusIcon's resource name.
     */
    public static ImageProgressLayoutBinding bind(View rootView) {
        int id;
        id = ViewIds.headerLayout;
        ConstraintLayout headerLayout = rootView.findViewById(id);
        if (headerLayout != null) {
            id = ViewIds.previewContainer;
            FrameLayout previewContainer = rootView.findViewById(id);
            if (previewContainer != null) {
                id = ViewIds.subtitleText;
                TextView subtitleText = rootView.findViewById(id);
                if (subtitleText != null) {
                    id = ViewIds.statusIcon;
                    ImageView statusIcon = rootView.findViewById(id);
                    if (statusIcon != null) {
                        id = ViewIds.progressContainer;
                        RelativeLayout progressContainer = rootView.findViewById(id);
                        if (progressContainer != null) {
                            id = ViewIds.bottomPanel;
                            ConstraintLayout bottomPanel = rootView.findViewById(id);
                            if (bottomPanel != null) {
                                id = ViewIds.progressBar;
                                ProgressBar progressBar = rootView.findViewById(id);
                                if (progressBar != null) {
                                    id = ViewIds.footerContainer;
                                    RelativeLayout footerContainer = rootView.findViewById(id);
                                    if (footerContainer != null) {
                                        // The root must itself be a RelativeLayout; any other type
                                        // throws ClassCastException here before the last two
                                        // lookups run.
                                        RelativeLayout rootContainer = (RelativeLayout) rootView;
                                        id = ViewIds.overlayText;
                                        TextView overlayText = rootView.findViewById(id);
                                        if (overlayText != null) {
                                            id = ViewIds.overlayLayout;
                                            ConstraintLayout overlayLayout = rootView.findViewById(id);
                                            if (overlayLayout != null) {
                                                return new ImageProgressLayoutBinding(rootContainer, headerLayout, previewContainer,
                                                        subtitleText, statusIcon, progressContainer,
                                                        bottomPanel, progressBar, footerContainer, rootContainer,
                                                        overlayText, overlayLayout);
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
        // Reached only when some lookup returned null; getResourceName renders the ID as
        // "package:type/entry" text for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
