/*
 * Shows a PDF chosen earlier in onboarding and lets the user either upload it or leave, reporting
 * the outcome to the calling activity in an "onboardingCommandResult" extra. onCreate reads the
 * client, path and optional category from the intent and renders the PDF. The send button reads
 * the file bytes through the content resolver and passes them to the client's uploadPdf. Its
 * callback either finishes with success, finishes with an invalid-token failure, or re-enables the
 * controls and shows a retry/cancel dialog. Cancel and back both finish with a dismissed result,
 * and each user action publishes an analytics event when a publisher is registered.
 */
package com.lordabex.onboarding.activities.otd

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.ViewIds
import com.lordabex.onboarding.analysis.DialogBuilder
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.otd.action.OtdPreviewCanceled
import com.lordabex.onboarding.events.new_.otd.action.OtdUploaded
import com.lordabex.onboarding.events.new_.otd.screen.OtdPreview
import com.lordabex.onboarding.network.OnboardingClient
import com.github.barteksc.pdfviewer.PDFView
import java.io.FileInputStream
import java.io.IOException

class OtherTrustedDocumentPDFViewerActivity : AppCompatActivity(LayoutIds.OTHER_TRUSTED_DOCUMENT_PREVIEW) {

    private lateinit var client: OnboardingClient
    private lateinit var pdfPath: String
    private var pdfDirectory: String? = null
    private var category: String? = null

    private val dialogs : DialogBuilder = DialogBuilder(this)
    private val eventBus: EventPublisher? = EventPublisherRegistry.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // The "client" and "pdfPath" extras are required: if either is missing, onCreate throws
        // here, before the PDF view is touched.
        client = intent.getParcelableExtra<Parcelable>("client")!! as OnboardingClient
        pdfPath = intent.getStringExtra("pdfPath")!!
        pdfDirectory = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString()

        // Category may be null; it is handed unchanged to uploadPdf.
        category = intent.getStringExtra("category")

        // The PDF is loaded into the view on every create, including when the activity is
        // recreated from saved state.
        findViewById<PDFView>(ViewIds.PDFVIEW)
            .fromUri(Uri.parse(pdfPath))
            .spacing(20)
            .load()
    }

    /**
     * Shared by cancel and back. It reports RESULT_OK with a Dismissed result, which the caller
     * can tell apart from the bare RESULT_CANCELED sent by the error dialog's cancel button.
     */
    private fun returnResultAndFinish() {
        val resultIntent = Intent();
        resultIntent.putExtra("onboardingCommandResult", Result.Dismissed())
        setResult(Activity.RESULT_OK, resultIntent);
        finish()
    }

    @Throws(IOException::class)
    private fun readFileBytes(uri: Uri) : ByteArray {
        val pfd = applicationContext.contentResolver.openFileDescriptor(uri, "r")
        val fileInputStream = FileInputStream(pfd!!.fileDescriptor)
        val bytes = fileInputStream.readBytes()
        pfd.close()
        return bytes;
    }

    @Throws(IOException::class)
    fun onSendButtonClicked(view: View) {
        eventBus?.publish(OtdUploaded())

        val sendBtn = findViewById<Button>(ViewIds.PREVIEW_SEND_BTN)
        view.setBackgroundColor(Color.LTGRAY)
        sendBtn.isEnabled = false
        val pbLoading = findViewById<ProgressBar>(ViewIds.PROGRESS_BAR)
        pbLoading.bringToFront()
        pbLoading.visibility = View.VISIBLE
        val pdfBytes = try {
            readFileBytes(Uri.parse(pdfPath))
        } catch (e: IOException) {
            pbLoading.visibility = View.INVISIBLE
            sendBtn.isEnabled = true
            showError(getString(StringIds.GENERIC_ERROR_TITLE), getString(StringIds.GENERIC_ERROR_CAPTURE_MESSAGE))
            return
        }
        // The callback finishes the screen, or restores the controls and explains the failure.
        // Results that are neither Success nor Failure are ignored.
        client.uploadPdf(pdfBytes, category) { result: OnboardingClient.Result ->
            when (result) {
                is OnboardingClient.Result.Success -> {
                    val resultIntent = Intent()
                    resultIntent.putExtra("onboardingCommandResult", Result.Success())
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish()
                }
                is OnboardingClient.Result.Failure -> {
                    pbLoading.visibility = View.INVISIBLE
                    sendBtn.isEnabled = true
                    val onboardingError = result.error
                    // An invalid user token shows no dialog. The screen ends and returns RESULT_OK
                    // with a Failure wrapping a new InvalidUserTokenError, so the caller decides
                    // what happens next.
                    if (onboardingError is OnboardingError.InvalidUserTokenError) {
                        val resultIntent = Intent()
                        resultIntent.putExtra("onboardingCommandResult", Result.Failure(OnboardingError.InvalidUserTokenError()))
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish()

                    } else {
                        val titleMessage: String
                        val errorMessage: String
                        // A connection error gets the upload-failed title and network message;
                        // every other error falls back to the generic capture texts.
                        when (onboardingError) {
                            is OnboardingError.ConnectionError -> {
                                titleMessage = getString(StringIds.UPLOAD_FAILED)
                                errorMessage = getString(StringIds.NETWORK_STATUS_ERROR_MESSAGE)
                            }
                            else -> {
                                titleMessage = getString(StringIds.GENERIC_ERROR_TITLE)
                                errorMessage = getString(StringIds.GENERIC_ERROR_CAPTURE_MESSAGE)
                            }
                        }
                        showError(titleMessage, errorMessage)
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun showError(title: String, errorMessage: String) {
        if (isFinishing) return /* Do not try to show the error if activity is not active */

        // createDialog may return null, in which case nothing is shown. The retry button has no
        // handler of its own, so it only closes the dialog and the user can press send again.
        // Cancel ends the screen with RESULT_CANCELED and no result intent.
        dialogs
            .createDialog()
            ?.setTitle(title)
            ?.setMessage(errorMessage)
            ?.setPositiveButton(getString(StringIds.RETRY_LABEL))
            ?.setNegativeButton(
                getString(android.R.string.cancel)
            ) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            ?.show()
    }

    fun onCancelButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        eventBus?.publish(OtdPreviewCanceled())
        returnResultAndFinish()
    }

    override fun onBackPressed() {
        // Back publishes its own event tagged with the preview step, then finishes the same way as
        // the cancel button.
        eventBus?.publish(BackPressed(OnboardingStep.OTD_PREVIEW.step))
        returnResultAndFinish()
    }

    override fun onStart() {
        super.onStart()
        // This is published on every start, so coming back to this screen from another activity
        // reports the preview again.
        eventBus?.publish(OtdPreview())
    }
}
