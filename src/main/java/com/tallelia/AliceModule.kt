/*
 * Bridges JavaScript calls into the onboarding library and settles a promise with each outcome.
 * Each React method stores its promise in mPromise, then either calls an OnboardingController
 * directly and settles the promise in its callback, or starts a helper activity with
 * startActivityForResult. Those activity results arrive through onActivityResult, registered in
 * init, which picks a branch by request code and resolves or rejects mPromise. Because every call
 * replaces mPromise and results read it only when they arrive, one call should finish before the
 * next starts.
 */
package com.tallelia

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.util.Patterns
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.Environment
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.OnboardingController
import com.lordabex.onboarding.document.OnboardingStarter
import com.lordabex.onboarding.document.Outcome
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.signup.EmailSignUpFlow
import com.lordabex.onboarding.signup.SignUpResult
import com.lordabex.onboarding.sandbox.UserInfo
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject
import unnamed.ErrorMessages

class AliceModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {
    /**
     * Shared by every method and by onActivityResult; it holds the promise of the most recent
     * call, and nothing clears it after settling.
     */
    private var mPromise: Promise? = null

    /**
     * Request codes let onActivityResult tell the launches apart; they must stay distinct from
     * each other and from other codes the host activity uses, since this listener sees every
     * result.
     */
    private val ALICE_ACTIVITY_REQUEST = 220
    private val ALICE_COMMAND_SELFIE_ACTIVITY_REQUEST = 3320
    private val ALICE_COMMAND_ADD_DOCUMENT_ACTIVITY_REQUEST = 4320
    private val ALICE_COMMAND_AUTHENTICATE_ACTIVITY_REQUEST = 5320
    private val ALICE_COMMAND_ADD_DOCUMENT_NFC_ACTIVITY_REQUEST = 6320
    private val E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST"

    init {
        // Without this registration, onActivityResult and onNewIntent are never called, and
        // activity-based commands never settle their promises.
        reactContext.addActivityEventListener(this)
    }

    override fun getName(): String {
        // JavaScript finds this module in NativeModules under this name.
        return "Alice"
    }

    private fun setEnvironment(environment: String) {
        // Only exact upper-case names match; anything else, such as "sandbox" or "null", falls
        // back to PRODUCTION.
        val env: Environment = when (environment) {
            "PRODUCTION" -> Environment.PRODUCTION
            "STAGING" -> Environment.STAGING
            "SANDBOX" -> Environment.SANDBOX
            else -> {
                Environment.PRODUCTION
            }
        }
        OnboardingStarter.setEnvironment(env)
    }

    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    // setCommandsEnvironment
    @ReactMethod
    fun setCommandsEnvironment(environment: String) {
        // Only changes the environment; there is no promise, so JavaScript gets no confirmation.
        setEnvironment(environment)
    }

    // commandCreateDocument
    @ReactMethod
    fun commandCreateDocument(
        userToken: String,
        type: String,
        issuingCountry: String,
        promise: Promise
    ) {
        // The as? cast turns a non-AppCompat activity into null, so it is rejected the same way as
        // no activity at all.
        val currentActivity = currentActivity as? AppCompatActivity
        mPromise = promise
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }

        // The controller reports through a callback rather than an activity result, so
        // onActivityResult plays no part; DocumentType.valueOf throws unless type is an exact
        // constant name, and Result kinds other than Success and Failure leave the promise
        // unsettled.
        OnboardingController(
            currentActivity,
            userToken,
            false,
            { }
        )
            .createDoc(DocumentType.valueOf(type), issuingCountry) { result ->
                when (result) {
                    is Result.Success -> mPromise!!.resolve(result.response.content)
                    is Result.Failure -> mPromise!!.reject(
                        "error",
                        ErrorMessages.formatOnboardingError(result.response)
                    )
                    else -> {}
                }
            }
    }

    // commandAddSelfie
    @ReactMethod
    fun commandAddSelfie(
        userToken: String,
        promise: Promise
    ) {
        val currentActivity = currentActivity
        mPromise = promise
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }

        // onActivityResult reads this activity's outcome as a Result from the
        // onboardingCommandResult extra for this request code.
        val intent = Intent(currentActivity, CommandAddSelfieActivity::class.java)
        intent.putExtra("userToken", userToken)
        currentActivity.startActivityForResult(intent, ALICE_COMMAND_SELFIE_ACTIVITY_REQUEST)
    }

    // commandAddDocument
    @ReactMethod
    fun commandAddDocument(
        userToken: String,
        documentId: String,
        type: String,
        side: String,
        issuingCountry: String,
        promise: Promise
    ) {
        val currentActivity = currentActivity
        mPromise = promise
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }

        // All five values travel as string extras; type and side are not parsed here.
        val intent = Intent(currentActivity, CommandAddDocumentActivity::class.java)
        intent.putExtra("userToken", userToken)
        intent.putExtra("documentId", documentId)
        intent.putExtra("type", type)
        intent.putExtra("side", side)
        intent.putExtra("issuingCountry", issuingCountry)
        currentActivity.startActivityForResult(intent, ALICE_COMMAND_ADD_DOCUMENT_ACTIVITY_REQUEST)
    }

    // commandAuthenticate
    @ReactMethod
    fun commandAuthenticate(
        userToken: String,
        promise: Promise
    ) {
        val currentActivity = currentActivity
        mPromise = promise
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }

        // Launches the same activity as commandAddSelfie; only the request code differs, and
        // onActivityResult handles both codes the same way.
        val intent = Intent(currentActivity, CommandAddSelfieActivity::class.java)
        intent.putExtra("userToken", userToken)
        currentActivity.startActivityForResult(intent, ALICE_COMMAND_AUTHENTICATE_ACTIVITY_REQUEST)
    }

    // commandAddDocumentNFC

    @ReactMethod
    fun commandAddDocumentNFC(
        userToken: String,
        documentId: String,
        promise: Promise
    ) {
        val currentActivity =
            currentActivity
        mPromise = promise
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }

        // This command's result comes back as an Outcome under documentNFCCommandResult, not as
        // the Result the other helper activities return.
        val intent = Intent(currentActivity, CommandAddDocumentNFCActivity::class.java)
        intent.putExtra("userToken", userToken)
        intent.putExtra("documentId", documentId)
        currentActivity.startActivityForResult(
            intent,
            ALICE_COMMAND_ADD_DOCUMENT_NFC_ACTIVITY_REQUEST
        )
    }

    // commandGetUserStatus
    @ReactMethod
    fun commandGetUserStatus(userToken: String, promise: Promise) {
        val currentActivity = currentActivity as? AppCompatActivity
        mPromise = promise
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }

        // Follows the same callback pattern as commandCreateDocument: success resolves with the
        // response content.
        OnboardingController(
            currentActivity,
            userToken,
            false,
            { }
        )
            .getUserStatus { result ->
                when (result) {
                    is Result.Success -> mPromise!!.resolve(result.response.content)
                    is Result.Failure -> mPromise!!.reject(
                        "error",
                        ErrorMessages.formatOnboardingError(result.response)
                    )
                    else -> {}
                }
            }
    }

    // commandGetDocumentsSupported
    @ReactMethod
    fun commandGetDocumentsSupported(userToken: String, promise: Promise) {
        val currentActivity = currentActivity as? AppCompatActivity
        mPromise = promise
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }

        OnboardingController(
            currentActivity,
            userToken,
            false,
            { }
        )
            .getSupportedDocuments { result ->
                when (result) {
                    is Result.Success -> mPromise!!.resolve(result.response.content)
                    is Result.Failure -> mPromise!!.reject(
                        "error",
                        ErrorMessages.formatOnboardingError(result.response)
                    )
                    else -> {}
                }
            }
    }

    // logInWithSandbox
    @ReactMethod
    fun logInWithSandbox(
        sandboxToken: String,
        email: String,
        environment: String,
        firstName: String = "",
        lastName: String = "",
        promise: Promise
    ) {
        // The environment is set before the email check, so it changes even when the call is
        // rejected.
        setEnvironment(environment)
        mPromise = promise
        // Invalid addresses are rejected here, before any sign-up request is made.
        if (!isValidEmail(email)) {
            mPromise!!.reject("error", "invalid email")
        } else {
            val userInfo = UserInfo(email, firstName, lastName)
            // The callback settles the promise with the result message or a formatted sandbox
            // error; other result kinds leave it unsettled.
            EmailSignUpFlow(sandboxToken, userInfo).signUp { result ->
                when (result) {
                    is SignUpResult.Success -> mPromise!!.resolve(result.message)
                    is SignUpResult.Failure -> mPromise!!.reject(
                        "error",
                        ErrorMessages.formatSandboxError(result.error)
                    )
                    else -> Unit
                }
            }
        }
    }

    // runOnboarding
    @ReactMethod
    fun runOnboarding(
        userToken: String,
        config: ReadableMap,
        promise: Promise
    ) {
        // toHashMap gives a HashMap, which is Serializable and so can travel in the intent extra
        // that AliceActivity reads with getSerializable.
        val configAsMap = config.toHashMap()
        // A missing key makes toString() return "null", which setEnvironment maps to PRODUCTION;
        // removing the key keeps it out of the session config. Example: {environment: "STAGING",
        // x: 1} selects STAGING and sends {x=1} to AliceActivity.
        setEnvironment(configAsMap["environment"].toString())
        configAsMap.remove("environment")

        val currentActivity = currentActivity
        mPromise = promise
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }

        val intent = Intent(currentActivity, AliceActivity::class.java)
        intent.putExtra("userToken", userToken)
        intent.putExtra("config", configAsMap)

        currentActivity.startActivityForResult(intent, ALICE_ACTIVITY_REQUEST)
    }

    /**
     * Each if checks one request code; results with other codes pass through untouched.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // For the full onboarding run, any result code other than OK or CANCELED leaves the
        // promise unsettled.
        if (requestCode == ALICE_ACTIVITY_REQUEST) when (resultCode) {
            Activity.RESULT_OK -> {
                val userStatus = data!!.getStringExtra("userStatus")
                val result = JSONObject()
                // The userStatus extra is JSON text; wrapping it sends JavaScript a string of the
                // form {"userStatus":{...}}.
                result.put("userStatus", JSONObject(userStatus))
                mPromise!!.resolve(result.toString())
            }
            Activity.RESULT_CANCELED -> mPromise!!.reject("error", "cancel")
        }

        // Helper command results are read only on RESULT_OK; the Result parcel decides between
        // resolve and reject, and Dismissed maps to the same "cancel" rejection as a cancelled
        // run.
        if (requestCode == ALICE_COMMAND_SELFIE_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {
            val result = data!!.getParcelableExtra<Result>("onboardingCommandResult")!!
            if (result is Result.Success) mPromise!!.resolve(result.response.content)
            else if (result is Result.Failure) mPromise!!.reject(
                "error",
                ErrorMessages.formatOnboardingError(result.response)
            )
            else if (result is Result.Dismissed) mPromise!!.reject("error", "cancel")
        }
        if (requestCode == ALICE_COMMAND_ADD_DOCUMENT_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {
            val result = data!!.getParcelableExtra<Result>("onboardingCommandResult")!!
            if (result is Result.Success) mPromise!!.resolve(result.response.content)
            else if (result is Result.Failure) mPromise!!.reject(
                "error",
                ErrorMessages.formatOnboardingError(result.response)
            )
            else if (result is Result.Dismissed) mPromise!!.reject("error", "cancel")
        }

        // Authentication shares the selfie activity, so its result has the same shape.
        if (requestCode == ALICE_COMMAND_AUTHENTICATE_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {
            val result =
                data!!.getParcelableExtra<Result>("onboardingCommandResult")!!
            if (result is Result.Success) mPromise!!.resolve(result.response.content)
            else if (result is Result.Failure) mPromise!!.reject(
                "error",
                ErrorMessages.formatOnboardingError(result.response)
            )
            else if (result is Result.Dismissed) mPromise!!.reject("error", "cancel")
        }

        if (requestCode == ALICE_COMMAND_ADD_DOCUMENT_NFC_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {
            // The cast to Outcome? lets a missing extra become null, in which case no branch
            // matches.
            val outcome = data!!.getParcelableExtra<Parcelable>(
                "documentNFCCommandResult"
            ) as Outcome?
            if (outcome is Outcome.Completed) mPromise!!.resolve("Successfully added NFC info to document")
            else if (outcome is Outcome.Cancelled) mPromise!!.reject("error", "cancel")
            else if (outcome is Outcome.Error) {
                // On Outcome.Error, the message comes from a separate "extra" string extra, which
                // may be null.
                val errorMessage = data.getStringExtra("extra")
                val resultError = Intent()
                mPromise!!.reject("error", errorMessage)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Only logs; new intents do not affect any pending promise.
        Log.i("ONBOARDING", "onNewIntent")
    }
}
