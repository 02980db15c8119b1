package com.tallelia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.document.k_2
import com.lordabex.onboarding.document.l_2
import com.facebook.react.ReactActivity

class CommandAddDocumentNFCActivity : ReactActivity() {

  private var flow: l_2? = null;
  /**
   * onActivityResult matches this code to recognise the scan's result.
   */
  private val NFCRequestCode = 100;

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val extras = intent.extras
    val userToken = extras?.getString("userToken", "")
    val documentId = extras?.getString("documentId", "")
    // Throws when the intent carries no extras. A missing key gives an empty token.
    flow = l_2(this, userToken!!, true) { result ->
      when (result) {
        is k_2.c_2 -> {
          startNfcScan(documentId!!)
        }
        is k_2.b -> {
          val intent = Intent()
          intent.putExtra("onboardingCommandResult", result)
          setResult(Activity.RESULT_OK, intent)
          finish()
        }
      }
    }
  }

  fun startNfcScan(documentId: String) {
    flow?.f(documentId, true, NFCRequestCode)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only the scan's result is forwarded. Its resultCode and data pass through unchanged, with no
    // "onboardingCommandResult" wrapping.
    if (requestCode == NFCRequestCode) {
      setResult(resultCode, data)
      finish()
    }
  }
}
