/*
 * Runs onboarding authentication for a user token from the launching intent and returns the
 * outcome to the caller. onCreate builds an OnboardingCommands object whose callback returns a
 * Failure at once or, on Success, calls runCommand to authenticate.
 */
package com.tallelia

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingCommands
import com.facebook.react.ReactActivity

class CommandAuthenticateActivity : ReactActivity() {
    private var onboardingCommands: OnboardingCommands? = null
    private val REQUEST_CODE_AUTHENTICATE: Int = 100;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val userToken = intent.extras?.getString("userToken", "")
        onboardingCommands = OnboardingCommands(
            activity = this as AppCompatActivity,
            userToken = userToken!!,
            autoFinishActivity = true,
            onError = {
                when(it) {
                    is OnboardingCommandResult.Failure -> {
                        val returnIntent = Intent()
                        returnIntent.putExtra("onboardingCommandResult", it as Parcelable)
                        // RESULT_OK is set even for a Failure, so the caller must read the
                        // Parcelable extra to tell the outcomes apart.
                        setResult(RESULT_OK, returnIntent)
                        finish()
                    }
                    is OnboardingCommandResult.Success -> {
                        runCommand()
                    }
                }
            }
        )
    }

    fun runCommand() {
        onboardingCommands?.authenticate {
            val returnIntent = Intent()
            returnIntent.putExtra("onboardingCommandResult", it as Parcelable)
            setResult(RESULT_OK, returnIntent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 100 are passed on, with their original code and data; any
        // other result leaves this activity open.
        if (requestCode == REQUEST_CODE_AUTHENTICATE) {
            setResult(resultCode, data)
            finish()
        }
    }

}
