/*
 * Runs the add-selfie command. onCreate builds an OnboardingController from the intent's token,
 * and its success callback starts selfie capture. Both the capture result and an onboarding
 * failure return to the caller as "onboardingCommandResult" with RESULT_OK before the activity
 * finishes.
 */
package com.tallelia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.document.OnboardingController
import com.facebook.react.ReactActivity

class CommandAddSelfieActivity : ReactActivity() {

  private var flow: OnboardingController? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val extras = intent.extras
    val userToken = extras?.getString("userToken", "")
    // Throws if the intent carries no extras; a missing token key gives "" instead.
    flow = OnboardingController(this, userToken!!, true) { result ->
      when (result) {
        is Result.Success -> {
          startSelfieCapture()
        }
        is Result.Failure -> {
          val intent = Intent()
          intent.putExtra("onboardingCommandResult", result)
          setResult(Activity.RESULT_OK, intent)
          finish()
        }
        else -> {}
      }
    }
  }

  fun startSelfieCapture() {
    flow?.addSelfie {
      val intent = Intent()
      intent.putExtra("onboardingCommandResult", it)
      setResult(Activity.RESULT_OK, intent)
      finish()
    }
  }
}
