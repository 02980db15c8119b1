/*
 * Runs one add-document command in its own activity. onCreate reads the token and document details
 * from intent extras and starts an OnboardingController. Once the controller reports success, the
 * activity captures the requested document. Either way, the outcome goes back to the caller under
 * "onboardingCommandResult" with RESULT_OK, and the activity finishes.
 */
package com.tallelia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.document.OnboardingController
import com.facebook.react.ReactActivity

class CommandAddDocumentActivity : ReactActivity() {

  /**
   * Kept so that startDocumentCapture can reach the controller created in onCreate; it is null
   * until then, and the safe call skips capture if it is unset.
   */
  private var flow: OnboardingController? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val extras = intent.extras
    val userToken = extras?.getString("userToken", "")
    val documentId = extras?.getString("documentId", "")
    val documentType = extras?.getString("type", "")
    val side = extras?.getString("side", "")
    val issuingCountry = extras?.getString("issuingCountry", "")
    // userToken!! throws when the intent has no extras at all. A missing key only yields "". The
    // Result.Success branch starts capture, and Result.Failure returns immediately.
    flow = OnboardingController(this, userToken!!, true) { result ->
      when (result) {
        is Result.Success -> {
          // If extras were absent, userToken!! would already have thrown, so each of these values
          // is at least "" here.
          startDocumentCapture(documentId!!, documentType!!, issuingCountry!!, side!!)
        }
        is Result.Failure -> {
          val intent = Intent()
          intent.putExtra("onboardingCommandResult", result)
          // RESULT_OK is sent even on failure; the caller tells outcomes apart by the result
          // extra.
          setResult(Activity.RESULT_OK, intent)
          finish()
        }
        else -> {}
      }
    }
  }

  private fun startDocumentCapture(
      documentId: String,
      documentType: String,
      issuingCountry: String,
      side: String
  ) {
    // documentType is lowercased before DocumentType.parse, but side goes to DocumentSide.valueOf exactly as
    // received.
    flow?.addDocument(documentId,
        DocumentType.parse(documentType.lowercase()),
        issuingCountry,
        DocumentSide.valueOf(side)
          )
          { result ->
      val intent = Intent()
      intent.putExtra("onboardingCommandResult", result)
      setResult(Activity.RESULT_OK, intent)
      finish()
    }
  }
}
