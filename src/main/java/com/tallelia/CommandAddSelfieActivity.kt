package com.tallelia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.document.k_2
import com.lordabex.onboarding.document.l_2
import com.facebook.react.ReactActivity

class CommandAddSelfieActivity : ReactActivity() {

  private var flow: l_2? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val extras = intent.extras
    val userToken = extras?.getString("userToken", "")
    // Throws when the intent carries no extras. A missing key gives an empty token.
    flow = l_2(this, userToken!!, true) { result ->
      when (result) {
        is k_2.c_2 -> {
          startSelfieCapture()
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

  fun startSelfieCapture() {
    // Every path returns RESULT_OK, so callers must read "onboardingCommandResult" to tell
    // outcomes apart.
    flow?.g() {
      val intent = Intent()
      intent.putExtra("onboardingCommandResult", it)
      setResult(Activity.RESULT_OK, intent)
      finish()
    }
  }
}
