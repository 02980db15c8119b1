/*
 * Hosts the onboarding flow for a React Native caller: onCreate builds a session from the token
 * and config extras and starts the status screen, and onActivityResult hands that screen's result
 * code and data back unchanged before finishing.
 */
package com.tallelia

import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.document.OnboardingStarter
import com.lordabex.onboarding.session.OnboardingSession
import org.json.JSONObject
import androidx.appcompat.app.AppCompatActivity

class AliceActivity : AppCompatActivity() {
    private val activityRequestCode = 100

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the status screen's request code is forwarded, so whoever started this activity
        // receives that screen's result as its own.
        if (requestCode == activityRequestCode) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundleFromIntent = intent.extras
        val userToken = bundleFromIntent?.getString("userToken", "")
        val configDictionary = bundleFromIntent?.getSerializable("config")

        // fromDictionary reads its input's toString() as JSON text: a Map's own toString() is not JSON.
        val onboardingSession = OnboardingSession.fromDictionary(
            JSONObject(configDictionary as Map<*, *>),
            userToken!!
        )

        val onboardingStarter = OnboardingStarter(this, onboardingSession)
        onboardingStarter.startStatusActivity(activityRequestCode)
    }
}
