/*
 * Binds the selfie-with-challenge overlay layout, which exposes no child views, so the binding
 * carries only its RelativeLayout root. Both inflate overloads route through bind, which only
 * checks for null and casts the root.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

public final class OverlayoutSelfieWithChallengeCapturerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private OverlayoutSelfieWithChallengeCapturerBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayoutSelfieWithChallengeCapturerBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent set to true requires a non-null parent, since the root is added with
     * parent.addView after inflation.
     */
    @NonNull
    public static OverlayoutSelfieWithChallengeCapturerBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.overlayout_selfie_with_challenge_capturer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayoutSelfieWithChallengeCapturerBinding bind(@NonNull View rootView) {
        // With no findViewById call to fail on, this check is what stops a null root, because
        // casting null to RelativeLayout would succeed and yield a binding whose getRoot returns
        // null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the view passed in is not a RelativeLayout.
        return new OverlayoutSelfieWithChallengeCapturerBinding((RelativeLayout) rootView);
    }
}
