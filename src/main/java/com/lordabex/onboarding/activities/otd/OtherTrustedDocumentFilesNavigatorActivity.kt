/*
 * Chains two activities for results. onCreate launches the PDF picker once. onActivityResult
 * routes on the request code: it forwards the picked URI, with the caller's client and category
 * extras, to the viewer, then finishes with whatever the viewer returned.
 */
package com.lordabex.onboarding.activities.otd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.events.new_.otd.screen.OtdFileCapture
import com.lordabex.onboarding.network.OnboardingClient

const val PICK_PDF_FILE = 2
const val PICK_PDF_VIEW_ACTIVITY = 3

/**
 * The file path of an other trusted document: the system picker for one PDF, then
 * OtherTrustedDocumentPDFViewerActivity to preview and send it; the viewer's result is handed
 * back unchanged. No file picked gives RESULT_CANCELED.
 */
class OtherTrustedDocumentFilesNavigatorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checking savedInstanceState stops a recreated activity, such as after rotation, from
        // publishing the event and opening the picker a second time.
        if (savedInstanceState == null) {
            EventPublisherRegistry.instance?.publish(OtdFileCapture())
            val picker = Intent(Intent.ACTION_OPEN_DOCUMENT)
            picker.addCategory(Intent.CATEGORY_OPENABLE)
            picker.type = "application/pdf"
            startActivityForResult(picker, PICK_PDF_FILE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK && uri != null) {
            val viewer = Intent(this, OtherTrustedDocumentPDFViewerActivity::class.java)
            viewer.putExtra("pdfPath", uri.toString())
            // client and category are copied from the launching intent, so if the caller omitted
            // them the viewer receives null.
            viewer.putExtra("client", intent.getParcelableExtra<OnboardingClient>("client"))
            viewer.putExtra("category", intent.getStringExtra("category"))
            startActivityForResult(viewer, PICK_PDF_VIEW_ACTIVITY)
        } else {
            // A cancelled or empty pick becomes RESULT_CANCELED. Any other request code, here the
            // viewer's, passes its result code and data through, so a viewer finishing with
            // RESULT_OK returns RESULT_OK to this activity's caller.
            setResult(if (requestCode == PICK_PDF_FILE) Activity.RESULT_CANCELED else resultCode, data)
            finish()
        }
    }
}
