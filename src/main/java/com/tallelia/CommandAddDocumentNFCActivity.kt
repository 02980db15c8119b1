/*
 * Runs the NFC-scan command. onCreate starts an OnboardingController with the token from the
 * intent, and on success passes the document id to runNfcScan under request code 100.
 * onActivityResult then relays that scan's result code and data unchanged to the caller before
 * finishing. An onboarding failure is instead answered directly with RESULT_OK.
 */
package com.tallelia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.document.ErrorKind
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.Outcome
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.document.OnboardingController
import com.facebook.react.ReactActivity
import unnamed.ErrorMessages

class CommandAddDocumentNFCActivity : ReactActivity() {

  private var flow: OnboardingController? = null;
  /**
   * Ties the scan launched in startNfcScan to the result handled in onActivityResult.
   */
  private val NFCRequestCode = 100;

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val extras = intent.extras
    val userToken = extras?.getString("userToken", "")
    val documentId = extras?.getString("documentId", "")
    flow = OnboardingController(this, userToken!!, true) { result ->
      when (result) {
        is Result.Success -> {
          startNfcScan(documentId!!)
        }
        is Result.Failure -> {
          // The module reads the NFC command's result as an Outcome under "documentNFCCommandResult", its text
          // under "extra".
          val intent = Intent()
          // An InvalidUserTokenError maps to invalidUserTokenError, and every other failure
          // collapses to unknownError.
          intent.putExtra("documentNFCCommandResult", Outcome.Error(if (result.response is OnboardingError.InvalidUserTokenError) ErrorKind.invalidUserTokenError else ErrorKind.unknownError))
          intent.putExtra("extra", ErrorMessages.formatOnboardingError(result.response))
          setResult(Activity.RESULT_OK, intent)
          finish()
        }
        else -> {}
      }
    }
  }

  fun startNfcScan(documentId: String) {
    flow?.runNfcScan(documentId, true, NFCRequestCode)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results for other request codes are ignored, and the activity stays open.
    if (requestCode == NFCRequestCode) {
      setResult(resultCode, data)
      finish()
    }
  }
}
