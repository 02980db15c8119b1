/*
 * Binds the activity_other_trusted_document_pdf_viewer layout, a ConstraintLayout root with a
 * PDFView, a progress bar and a LinearLayout holding cancel and send buttons. Both inflate methods
 * end in bind, which finds the five children by ID and throws if one is missing, so a returned
 * binding always has every field set.
 */
package com.lordabex.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lordabex.onboarding.R;
import com.github.barteksc.pdfviewer.PDFView;

/**
 * The private constructor leaves bind as the only factory.
 */
public final class ActivityOtherTrustedDocumentPdfViewerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button cancelPdfButton;

    @NonNull
    public final LinearLayout pdfButtons;

    @NonNull
    public final PDFView pdfView;

    /**
     * The field name progressBarPDFViwer mirrors its R.id entry exactly, so renaming either
     * requires renaming both.
     */
    @NonNull
    public final ProgressBar progressBarPDFViwer;

    @NonNull
    public final Button sendPdfButton;

    /**
     * Assigns views already null-checked by bind.
     */
    private ActivityOtherTrustedDocumentPdfViewerBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button cancelPdfButton, @NonNull LinearLayout pdfButtons,
            @NonNull PDFView pdfView, @NonNull ProgressBar progressBarPDFViwer,
            @NonNull Button sendPdfButton) {
        this.rootView = rootView;
        this.cancelPdfButton = cancelPdfButton;
        this.pdfButtons = pdfButtons;
        this.pdfView = pdfView;
        this.progressBarPDFViwer = progressBarPDFViwer;
        this.sendPdfButton = sendPdfButton;
    }

    /**
     * Returns the bound root typed as ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOtherTrustedDocumentPdfViewerBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityOtherTrustedDocumentPdfViewerBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is false so inflate returns the layout root; parent only provides layout params,
        // and a true attachToParent with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_other_trusted_document_pdf_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast to ConstraintLayout happens after the lookups, so a wrong root type fails with a
     * ClassCastException.
     */
    @NonNull
    public static ActivityOtherTrustedDocumentPdfViewerBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one breaks out with its ID.
        int id;
        missingId: {
            // Stops at the first missing view: without cancelPdfButton the message names it even
            // if pdfView is also absent.
            id = R.id.cancelPdfButton;
            Button cancelPdfButton = rootView.findViewById(id);
            if (cancelPdfButton == null) {
                break missingId;
            }

            id = R.id.pdfButtons;
            LinearLayout pdfButtons = rootView.findViewById(id);
            if (pdfButtons == null) {
                break missingId;
            }

            id = R.id.pdfView;
            PDFView pdfView = rootView.findViewById(id);
            if (pdfView == null) {
                break missingId;
            }

            id = R.id.progressBarPDFViwer;
            ProgressBar progressBarPDFViwer = rootView.findViewById(id);
            if (progressBarPDFViwer == null) {
                break missingId;
            }

            id = R.id.sendPdfButton;
            Button sendPdfButton = rootView.findViewById(id);
            if (sendPdfButton == null) {
                break missingId;
            }

            return new ActivityOtherTrustedDocumentPdfViewerBinding((ConstraintLayout) rootView,
                    cancelPdfButton, pdfButtons, pdfView, progressBarPDFViwer, sendPdfButton);
        }
        // Turns the failing id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
