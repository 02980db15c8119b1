package com.tallelia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.document.g_2
import com.lordabex.onboarding.document.i_2
import com.lordabex.onboarding.document.k_2
import com.lordabex.onboarding.document.l_2
import com.facebook.react.ReactActivity

class CommandAddDocumentActivity : ReactActivity() {

  private var flow: l_2? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val extras = intent.extras
    val userToken = extras?.getString("userToken", "")
    val documentId = extras?.getString("documentId", "")
    val documentType = extras?.getString("type", "")
    val side = extras?.getString("side", "")
    val issuingCountry = extras?.getString("issuingCountry", "")
    // userToken!! throws when the intent has no extras at all. A missing key only yields "". The
    // k_2.c_2 branch starts capture, and k_2.b returns immediately.
    flow = l_2(this, userToken!!, true) { result ->
      when (result) {
        is k_2.c_2 -> {
          // Same rule as userToken: these throw only on absent extras. Missing keys arrive as
          // empty strings.
          startDocumentCapture(documentId!!, documentType!!, issuingCountry!!, side!!)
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

  private fun startDocumentCapture(
      documentId: String,
      documentType: String,
      issuingCountry: String,
      side: String
  ) {
    // documentType is lowercased before i_2.Companion.a, but side goes to g_2.valueOf exactly as
    // received.
    flow?.e(documentId,
        i_2.Companion.a(documentType.lowercase()),
        issuingCountry,
        g_2.valueOf(side)
          )
          { result ->
      val intent = Intent()
      intent.putExtra("onboardingCommandResult", result)
      setResult(Activity.RESULT_OK, intent)
      finish()
    }
  }
}
