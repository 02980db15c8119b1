/*
 * Gives typed access to the progress layout by inflating it, or taking an existing root, and
 * looking up fifteen child views by ID before building an immutable holder. All entry points end
 * in bind. Bind either returns a holder whose sixteen public view fields are non-null or throws,
 * naming the first view it could not find. The root appears both as the private rootView behind
 * getRoot and as the public rootContainer field.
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

public final class ProgressLayoutBinding {
    /**
     * Same instance as rootContainer; bind passes the one cast root for both parameters.
     */
    private final RelativeLayout rootView;

    public final ConstraintLayout headerLayout;

    public final FrameLayout previewContainer;

    public final TextView titleText;

    public final TextView subtitleText;

    public final ConstraintLayout contentLayout;

    public final ConstraintLayout footerLayout;

    public final ImageView statusIcon;

    public final RelativeLayout progressContainer;

    public final ConstraintLayout bottomPanel;

    public final ProgressBar progressBar;

    public final RelativeLayout footerContainer;

    public final TextView messageText;

    /**
     * Not found by ID: it is the root view cast to RelativeLayout, so it is identical to what
     * getRoot() returns.
     */
    public final RelativeLayout rootContainer;

    public final TextView overlayText;

    public final ConstraintLayout overlayLayout;

    /**
     * Looked up last, so if a layout lacks both this view and an earlier one, the error names the
     * earlier one.
     */
    public final TextView bottomText;

    /**
     * Argument order must match the positional call in bind. Several neighbours share a type, such
     * as titleText and subtitleText or the RelativeLayouts, so swapping two of them would still
     * compile but bind the wrong views.
     */
    private ProgressLayoutBinding(RelativeLayout rootView, ConstraintLayout headerLayout, FrameLayout previewContainer,
                               TextView titleText, TextView subtitleText, ConstraintLayout contentLayout,
                               ConstraintLayout footerLayout, ImageView statusIcon,
                               RelativeLayout progressContainer, ConstraintLayout bottomPanel,
                               ProgressBar progressBar, RelativeLayout footerContainer, TextView messageText,
                               RelativeLayout rootContainer, TextView overlayText, ConstraintLayout overlayLayout,
                               TextView bottomText) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.previewContainer = previewContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.statusIcon = statusIcon;
        this.progressContainer = progressContainer;
        this.bottomPanel = bottomPanel;
        this.progressBar = progressBar;
        this.footerContainer = footerContainer;
        this.messageText = messageText;
        this.rootContainer = rootContainer;
        this.overlayText = overlayText;
        this.overlayLayout = overlayLayout;
        this.bottomText = bottomText;
    }

    /**
     * Returns the root of the inflated or bound layout; the same object is exposed as
     * rootContainer.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and leaves the view detached, so the caller must add getRoot()
     * itself.
     */
    public static ProgressLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent supplies layout parameters to the inflater even when not attaching; with
     * attachToParent true, a null parent makes addView throw.
     */
    public static ProgressLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Keeping the inflater's attach flag false means the returned view is the layout root
        // rather than the parent, which is the view bind searches.
        View root = inflater.inflate(LayoutIds.progressLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Walks fifteen lookups in a fixed order, each nested inside the previous null check, with id
     * updated before every lookup. When a lookup returns null, control falls out of all the nested
     * blocks to the throw with id still set to that view. Example: if messageText is absent,
     * lookups one to eleven succeed, the twelfth returns null, and the message names messageText's
     * resource.
     */
    public static ProgressLayoutBinding bind(View rootView) {
        int id;
        id = ViewIds.headerLayout;
        ConstraintLayout headerLayout = rootView.findViewById(id);
        if (headerLayout != null) {
            id = ViewIds.previewContainer;
            FrameLayout previewContainer = rootView.findViewById(id);
            if (previewContainer != null) {
                id = ViewIds.titleText;
                TextView titleText = rootView.findViewById(id);
                if (titleText != null) {
                    id = ViewIds.subtitleText;
                    TextView subtitleText = rootView.findViewById(id);
                    if (subtitleText != null) {
                        id = ViewIds.contentLayout;
                        ConstraintLayout contentLayout = rootView.findViewById(id);
                        if (contentLayout != null) {
                            id = ViewIds.footerLayout;
                            ConstraintLayout footerLayout = rootView.findViewById(id);
                            if (footerLayout != null) {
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
                                                    id = ViewIds.messageText;
                                                    TextView messageText = rootView.findViewById(id);
                                                    if (messageText != null) {
                                                        // The root cast sits before the last four lookups; a
                                                        // root that is not a RelativeLayout fails here with
                                                        // ClassCastException instead of the missing-view
                                                        // error.
                                                        RelativeLayout rootContainer = (RelativeLayout) rootView;
                                                        id = ViewIds.overlayText;
                                                        TextView overlayText = rootView.findViewById(id);
                                                        if (overlayText != null) {
                                                            id = ViewIds.overlayLayout;
                                                            ConstraintLayout overlayLayout = rootView.findViewById(id);
                                                            if (overlayLayout != null) {
                                                                id = ViewIds.bottomText;
                                                                TextView bottomText = rootView.findViewById(id);
                                                                if (bottomText != null) {
                                                                    // rootContainer is passed twice, first as the
                                                                    // private root behind getRoot and again for the
                                                                    // public field.
                                                                    return new ProgressLayoutBinding(rootContainer, headerLayout, previewContainer,
                                                                            titleText, subtitleText, contentLayout,
                                                                            footerLayout, statusIcon, progressContainer,
                                                                            bottomPanel, progressBar, footerContainer,
                                                                            messageText,
                                                                            rootContainer, overlayText, overlayLayout,
                                                                            bottomText);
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
                        }
                    }
                }
            }
        }
        // Only reached on a failed lookup; the resource name comes out as "package:type/entry" and
        // is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
