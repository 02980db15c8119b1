/*
 * Wraps a layout whose root is a ConstraintLayout; it looks up no child views, so binding only
 * checks the root for null and casts it.
 */
package com.lordabex.onboarding.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordabex.onboarding.LayoutIds;

public final class RootLayoutBinding {
    private final ConstraintLayout rootLayout;

    private RootLayoutBinding(ConstraintLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static RootLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent needs a non-null parent, because the root is added with addView after
     * inflating.
     */
    public static RootLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.rootLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the parameter for a null root, and ClassCastException if
     * the root is not a ConstraintLayout.
     */
    public static RootLayoutBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new RootLayoutBinding((ConstraintLayout) rootView);
    }
}
