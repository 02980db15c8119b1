/*
 * Binds the document-capture overlay layout: it inflates R.layout.overlayout_document_capturer, or
 * takes an already inflated tree, and holds its root plus typed references to the child views the
 * caller needs. Both inflate overloads end in bind. bind looks up each child id in a fixed order
 * and builds an instance only when every lookup succeeds. The first missing id stops the lookups
 * and is reported by resource name in a NullPointerException, so callers never receive a partly
 * filled binding.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * Every instance comes from bind, so the public view fields below are filled once and never
 * reassigned.
 */
public final class OverlayoutDocumentCapturerBinding implements ViewBinding {
    /**
     * Private and exposed only through getRoot; bind casts the inflated root to RelativeLayout, so
     * the layout's top element must be that type.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Each public field holds a view that bind found under the root by its id and checked for null
     * before the constructor ran.
     */
    @NonNull
    public final TextView bottomInfoText;

    @NonNull
    public final ConstraintLayout bottomView;

    @NonNull
    public final TextView countryDocumentCapturer;

    @NonNull
    public final ConstraintLayout gradientBottomView;

    @NonNull
    public final ConstraintLayout gradientTopView;

    @NonNull
    public final ImageView ivAlicePowered;

    @NonNull
    public final ImageView ivCardHorizontalIcon;

    @NonNull
    public final ImageView ivCardVerticalIcon;

    @NonNull
    public final ConstraintLayout layoutGuidesOrientationHorizontalIcon;

    @NonNull
    public final ConstraintLayout layoutGuidesOrientationIcons;

    @NonNull
    public final ConstraintLayout layoutGuidesOrientationVerticalIcon;

    @NonNull
    public final ConstraintLayout middleView;

    @NonNull
    public final Button onboardingRetryButton;

    @NonNull
    public final Button onboardingSendButton;

    @NonNull
    public final ProgressBar progressBarDocumentSendButton;

    @NonNull
    public final TextView subtitleDocumentCapturer;

    @NonNull
    public final TextView titleDocumentCapturer;

    @NonNull
    public final ConstraintLayout topView;

    /**
     * Private so the only way to get an instance is through bind, which passes a non-null
     * reference for every argument.
     */
    private OverlayoutDocumentCapturerBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView bottomInfoText, @NonNull ConstraintLayout bottomView,
            @NonNull TextView countryDocumentCapturer,
            @NonNull ConstraintLayout gradientBottomView,
            @NonNull ConstraintLayout gradientTopView, @NonNull ImageView ivAlicePowered,
            @NonNull ImageView ivCardHorizontalIcon, @NonNull ImageView ivCardVerticalIcon,
            @NonNull ConstraintLayout layoutGuidesOrientationHorizontalIcon,
            @NonNull ConstraintLayout layoutGuidesOrientationIcons,
            @NonNull ConstraintLayout layoutGuidesOrientationVerticalIcon,
            @NonNull ConstraintLayout middleView, @NonNull Button onboardingRetryButton,
            @NonNull Button onboardingSendButton,
            @NonNull ProgressBar progressBarDocumentSendButton,
            @NonNull TextView subtitleDocumentCapturer, @NonNull TextView titleDocumentCapturer,
            @NonNull ConstraintLayout topView) {
        this.rootView = rootView;
        this.bottomInfoText = bottomInfoText;
        this.bottomView = bottomView;
        this.countryDocumentCapturer = countryDocumentCapturer;
        this.gradientBottomView = gradientBottomView;
        this.gradientTopView = gradientTopView;
        this.ivAlicePowered = ivAlicePowered;
        this.ivCardHorizontalIcon = ivCardHorizontalIcon;
        this.ivCardVerticalIcon = ivCardVerticalIcon;
        this.layoutGuidesOrientationHorizontalIcon = layoutGuidesOrientationHorizontalIcon;
        this.layoutGuidesOrientationIcons = layoutGuidesOrientationIcons;
        this.layoutGuidesOrientationVerticalIcon = layoutGuidesOrientationVerticalIcon;
        this.middleView = middleView;
        this.onboardingRetryButton = onboardingRetryButton;
        this.onboardingSendButton = onboardingSendButton;
        this.progressBarDocumentSendButton = progressBarDocumentSendButton;
        this.subtitleDocumentCapturer = subtitleDocumentCapturer;
        this.titleDocumentCapturer = titleDocumentCapturer;
        this.topView = topView;
    }

    /**
     * Returns the same view bind received, narrowed to RelativeLayout, so callers can add it to a
     * hierarchy or hand it to setContentView.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent the inflated tree comes back detached, and the caller must add getRoot() to a
     * hierarchy itself.
     */
    @NonNull
    public static OverlayoutDocumentCapturerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the view is added with
     * parent.addView.
     */
    @NonNull
    public static OverlayoutDocumentCapturerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build layout params for the root, but
        // attachment is left as false here and done by addView below, so the returned root is the
        // inflated view rather than the parent.
        View root = inflater.inflate(R.layout.overlayout_document_capturer, parent, false);
        if (attachToParent) {
            // Attachment happens before bind, and the lookups that follow run the same whether or
            // not the root is attached.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view whose subtree holds all the listed ids, including one inflated elsewhere,
     * and throws instead of returning null when an id is absent.
     */
    @NonNull
    public static OverlayoutDocumentCapturerBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the id whose
        // lookup failed, and the message below can name it.
        int id;
        // Each lookup breaks out of this block on null, so only a tree with every id reaches the
        // return. For example, if middleView is absent, the earlier lookups succeed, id is set to
        // R.id.middleView, the break skips the rest, and the exception names that id.
        missingId: {
            id = R.id.bottom_info_text;
            // findViewById searches the root and its descendants; a view found under this id but
            // of another type fails the cast with a ClassCastException, not the missing-id path.
            TextView bottomInfoText = (TextView) rootView.findViewById(id);
            if (bottomInfoText == null) {
                break missingId;
            }

            id = R.id.bottomView;
            ConstraintLayout bottomView = (ConstraintLayout) rootView.findViewById(id);
            if (bottomView == null) {
                break missingId;
            }

            id = R.id.country_document_capturer;
            TextView countryDocumentCapturer = (TextView) rootView.findViewById(id);
            if (countryDocumentCapturer == null) {
                break missingId;
            }

            id = R.id.gradientBottomView;
            ConstraintLayout gradientBottomView = (ConstraintLayout) rootView.findViewById(id);
            if (gradientBottomView == null) {
                break missingId;
            }

            id = R.id.gradientTopView;
            ConstraintLayout gradientTopView = (ConstraintLayout) rootView.findViewById(id);
            if (gradientTopView == null) {
                break missingId;
            }

            id = R.id.iv_alice_powered;
            ImageView ivAlicePowered = (ImageView) rootView.findViewById(id);
            if (ivAlicePowered == null) {
                break missingId;
            }

            id = R.id.iv_card_horizontal_icon;
            ImageView ivCardHorizontalIcon = (ImageView) rootView.findViewById(id);
            if (ivCardHorizontalIcon == null) {
                break missingId;
            }

            id = R.id.iv_card_vertical_icon;
            ImageView ivCardVerticalIcon = (ImageView) rootView.findViewById(id);
            if (ivCardVerticalIcon == null) {
                break missingId;
            }

            id = R.id.layoutGuidesOrientationHorizontalIcon;
            ConstraintLayout layoutGuidesOrientationHorizontalIcon = (ConstraintLayout) rootView.findViewById(id);
            if (layoutGuidesOrientationHorizontalIcon == null) {
                break missingId;
            }

            id = R.id.layoutGuidesOrientationIcons;
            ConstraintLayout layoutGuidesOrientationIcons = (ConstraintLayout) rootView.findViewById(id);
            if (layoutGuidesOrientationIcons == null) {
                break missingId;
            }

            id = R.id.layoutGuidesOrientationVerticalIcon;
            ConstraintLayout layoutGuidesOrientationVerticalIcon = (ConstraintLayout) rootView.findViewById(id);
            if (layoutGuidesOrientationVerticalIcon == null) {
                break missingId;
            }

            id = R.id.middleView;
            ConstraintLayout middleView = (ConstraintLayout) rootView.findViewById(id);
            if (middleView == null) {
                break missingId;
            }

            id = R.id.onboardingRetryButton;
            Button onboardingRetryButton = (Button) rootView.findViewById(id);
            if (onboardingRetryButton == null) {
                break missingId;
            }

            id = R.id.onboardingSendButton;
            Button onboardingSendButton = (Button) rootView.findViewById(id);
            if (onboardingSendButton == null) {
                break missingId;
            }

            id = R.id.progressBarDocumentSendButton;
            ProgressBar progressBarDocumentSendButton = (ProgressBar) rootView.findViewById(id);
            if (progressBarDocumentSendButton == null) {
                break missingId;
            }

            id = R.id.subtitle_document_capturer;
            TextView subtitleDocumentCapturer = (TextView) rootView.findViewById(id);
            if (subtitleDocumentCapturer == null) {
                break missingId;
            }

            id = R.id.title_document_capturer;
            TextView titleDocumentCapturer = (TextView) rootView.findViewById(id);
            if (titleDocumentCapturer == null) {
                break missingId;
            }

            id = R.id.topView;
            ConstraintLayout topView = (ConstraintLayout) rootView.findViewById(id);
            if (topView == null) {
                break missingId;
            }

            // Reached only after every lookup succeeded; the cast throws ClassCastException if the
            // root passed in is not a RelativeLayout.
            return new OverlayoutDocumentCapturerBinding((RelativeLayout) rootView, bottomInfoText,
                    bottomView, countryDocumentCapturer, gradientBottomView, gradientTopView,
                    ivAlicePowered, ivCardHorizontalIcon, ivCardVerticalIcon,
                    layoutGuidesOrientationHorizontalIcon, layoutGuidesOrientationIcons,
                    layoutGuidesOrientationVerticalIcon, middleView, onboardingRetryButton,
                    onboardingSendButton, progressBarDocumentSendButton, subtitleDocumentCapturer,
                    titleDocumentCapturer, topView);
        }
        // getResourceName gives the full package:type/entry name of the failed id, which makes the
        // message point at the exact layout id.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown rather than returning null, so a layout that no longer matches fails at bind time
        // instead of at a later field access.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
