/*
 * Binds the activity_document_country_selection layout, rooted in a ConstraintLayout, to nine
 * typed fields: a start button, a country row with its arrow, three texts, a progress bar and a
 * RecyclerView. Both inflate overloads funnel into bind, which looks each view up by ID and
 * refuses to build the object unless every one is found. The result is an immutable holder whose
 * references stay valid as long as the inflated hierarchy does.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;

/**
 * Instances come only from bind, as the constructor is private.
 */
public final class ActivityDocumentCountrySelectionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button buttonStartDocCapture;

    @NonNull
    public final TextView country;

    @NonNull
    public final ImageView countryArrow;

    @NonNull
    public final ConstraintLayout countryButton;

    @NonNull
    public final TextView docCountrySelectionIssuingCountry;

    @NonNull
    public final TextView docCountrySelectionIssuingCountryAllowedDocuments;

    @NonNull
    public final TextView docCountrySelectionTitle;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView supportedDocuments;

    /**
     * Plain assignment of already checked views; no lookup or validation happens here.
     */
    private ActivityDocumentCountrySelectionBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button buttonStartDocCapture, @NonNull TextView country,
            @NonNull ImageView countryArrow, @NonNull ConstraintLayout countryButton,
            @NonNull TextView docCountrySelectionIssuingCountry,
            @NonNull TextView docCountrySelectionIssuingCountryAllowedDocuments,
            @NonNull TextView docCountrySelectionTitle, @NonNull ProgressBar progressBar,
            @NonNull RecyclerView supportedDocuments) {
        this.rootView = rootView;
        this.buttonStartDocCapture = buttonStartDocCapture;
        this.country = country;
        this.countryArrow = countryArrow;
        this.countryButton = countryButton;
        this.docCountrySelectionIssuingCountry = docCountrySelectionIssuingCountry;
        this.docCountrySelectionIssuingCountryAllowedDocuments = docCountrySelectionIssuingCountryAllowedDocuments;
        this.docCountrySelectionTitle = docCountrySelectionTitle;
        this.progressBar = progressBar;
        this.supportedDocuments = supportedDocuments;
    }

    /**
     * Returns the same view that was passed to bind, typed as ConstraintLayout instead of View.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent and no attaching, so the returned root has no
     * parent layout params.
     */
    @NonNull
    public static ActivityDocumentCountrySelectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDocumentCountrySelectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is forced to false here so inflate returns the layout root rather than parent;
        // parent only supplies layout params.
        View root = inflater.inflate(R.layout.activity_document_country_selection, parent, false);
        // A true flag with a null parent makes addView throw a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout, checked only by the cast after all nine IDs are found;
     * otherwise a ClassCastException follows.
     */
    @NonNull
    public static ActivityDocumentCountrySelectionBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one breaks out with its ID.
        int id;
        missingId: {
            // Lookups run in a fixed order and stop at the first miss: if button_start_doc_capture
            // and country exist but country_arrow does not, the error names country_arrow and no
            // later ID is checked.
            id = R.id.button_start_doc_capture;
            Button buttonStartDocCapture = rootView.findViewById(id);
            if (buttonStartDocCapture == null) {
                break missingId;
            }

            id = R.id.country;
            TextView country = rootView.findViewById(id);
            if (country == null) {
                break missingId;
            }

            id = R.id.country_arrow;
            ImageView countryArrow = rootView.findViewById(id);
            if (countryArrow == null) {
                break missingId;
            }

            id = R.id.countryButton;
            ConstraintLayout countryButton = rootView.findViewById(id);
            if (countryButton == null) {
                break missingId;
            }

            id = R.id.doc_country_selection_issuing_country;
            TextView docCountrySelectionIssuingCountry = rootView.findViewById(id);
            if (docCountrySelectionIssuingCountry == null) {
                break missingId;
            }

            id = R.id.doc_country_selection_issuing_country_allowed_documents;
            TextView docCountrySelectionIssuingCountryAllowedDocuments = rootView.findViewById(id);
            if (docCountrySelectionIssuingCountryAllowedDocuments == null) {
                break missingId;
            }

            id = R.id.doc_country_selection_title;
            TextView docCountrySelectionTitle = rootView.findViewById(id);
            if (docCountrySelectionTitle == null) {
                break missingId;
            }

            // progress_bar is the same R.id constant used by the two intermediate document stage
            // bindings.
            id = R.id.progress_bar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.supported_documents;
            RecyclerView supportedDocuments = rootView.findViewById(id);
            if (supportedDocuments == null) {
                break missingId;
            }

            // Only reached when no lookup broke out, so every argument is non-null.
            return new ActivityDocumentCountrySelectionBinding((ConstraintLayout) rootView,
                    buttonStartDocCapture, country, countryArrow, countryButton,
                    docCountrySelectionIssuingCountry,
                    docCountrySelectionIssuingCountryAllowedDocuments, docCountrySelectionTitle,
                    progressBar, supportedDocuments);
        }
        // id holds the last ID tried, which is the one that was missing, turned into its
        // package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing with an exception instead of returning null means callers never receive a
        // partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
