/*
 * Holds the four views of the activity_select_country layout: a RecyclerView, a SearchView, a
 * nested ConstraintLayout and a TextView, under a ConstraintLayout root. inflate creates the tree
 * and calls bind, which looks the views up by ID and throws naming the first missing one.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * Only bind creates instances, through the private constructor.
 */
public final class ActivitySelectCountryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView countries;

    @NonNull
    public final SearchView countrySearchView;

    /**
     * Despite its name, linearlayout is bound as a ConstraintLayout; the field keeps the name of
     * its R.id entry.
     */
    @NonNull
    public final ConstraintLayout linearlayout;

    @NonNull
    public final TextView textView4;

    private ActivitySelectCountryBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView countries, @NonNull SearchView countrySearchView,
            @NonNull ConstraintLayout linearlayout, @NonNull TextView textView4) {
        this.rootView = rootView;
        this.countries = countries;
        this.countrySearchView = countrySearchView;
        this.linearlayout = linearlayout;
        this.textView4 = textView4;
    }

    /**
     * Exposes the root as a ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySelectCountryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySelectCountryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate returns the layout root because attach is false, with parent used only for
        // layout params; attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_select_country, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Casts to ConstraintLayout only after all four lookups succeed, so a wrong root type throws a
     * ClassCastException.
     */
    @NonNull
    public static ActivitySelectCountryBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one breaks out with its ID.
        int id;
        missingId: {
            // The first absent ID ends the search: with countries present and country_search_view
            // missing, the message names country_search_view.
            id = R.id.countries;
            RecyclerView countries = rootView.findViewById(id);
            if (countries == null) {
                break missingId;
            }

            id = R.id.country_search_view;
            SearchView countrySearchView = rootView.findViewById(id);
            if (countrySearchView == null) {
                break missingId;
            }

            id = R.id.linearlayout;
            ConstraintLayout linearlayout = rootView.findViewById(id);
            if (linearlayout == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = rootView.findViewById(id);
            if (textView4 == null) {
                break missingId;
            }

            return new ActivitySelectCountryBinding((ConstraintLayout) rootView, countries,
                    countrySearchView, linearlayout, textView4);
        }
        // id is left at the failed lookup and converted to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
