/*
 * Runs an identity onboarding session on top of an OnboardingClient built from the user token,
 * turning each step into a call that reports a Result through a callback. The constructor installs
 * the analytics publisher, starts loading the session's client configuration and can register
 * three activity-result launchers. Server calls publish a Ran event, then a Succeeded or Failed
 * event. Capture steps store the caller's callback in a field, start a launcher, and get their
 * outcome back through the matching dispatch method. clientConfig must be loaded before addSelfie
 * or addDocument is called.
 */
package com.lordabex.onboarding.document

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.ApiEndpoints
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherFactory
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.analytics.PublisherType
import com.lordabex.onboarding.capture.ApiEndpoint
import com.lordabex.onboarding.capture.contracts.DocumentCaptureContract
import com.lordabex.onboarding.capture.contracts.DocumentCaptureContractInput
import com.lordabex.onboarding.capture.contracts.NfcResult
import com.lordabex.onboarding.capture.contracts.SelfieAuthenticateContract
import com.lordabex.onboarding.capture.contracts.SelfieCaptureContract
import com.lordabex.onboarding.capture.contracts.SelfieCaptureContractInput
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandFailed
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandRan
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandSucceeded
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.firebase.FirebaseInitializer as SdkInitializer
import com.lordabex.onboarding.document2.AiDocumentDetector
import com.google.gson.Gson
import org.json.JSONObject

@Suppress("MemberVisibilityCanBePrivate")
class OnboardingController(
    private val activity: AppCompatActivity,
    userToken: String,
    registerLaunchers: Boolean,
    completion: (Result) -> Unit,
) {
    /**
     * One client, built with the user token, serves every server call here and is also handed to
     * the capture screens and the NFC runner.
     */
    private val client = OnboardingClient(
        url = ApiEndpoints.apiBaseUrl,
        userToken = userToken,
    )
    /**
     * Set only by a successful session fetch in loadClientConfig; addSelfie and addDocument read
     * it, and doing so before that fetch finishes throws UninitializedPropertyAccessException.
     */
    lateinit var clientConfig: ClientConfig
    private var selfieLauncher: ActivityResultLauncher<SelfieCaptureContractInput>? = null
    /**
     * Can be read from outside but set only in this class; it stays null unless registerLaunchers
     * was true.
     */
    var documentLauncher: ActivityResultLauncher<DocumentCaptureContractInput>? = null
        private set
    private var nfcLauncher: ActivityResultLauncher<NfcResult>? = null
    /**
     * Each slot holds one pending callback, so a new addSelfie or addDocument call replaces the
     * previous caller before its result arrives.
     */
    private var selfieResultCallback: ((Result) -> Unit)? = null
    private var documentResultCallback: ((Result) -> Unit)? = null
    private var verificationResultCallback: ((Result) -> Unit)? = null
    /**
     * Read back from the registry straight after it is set, so it is the publisher created for
     * this token unless the registry hands back something else.
     */
    val eventSink: EventPublisher?

    init {
        EventPublisherRegistry.setInstance(
            EventPublisherFactory.create(
                userToken = userToken,
                type = PublisherType.alice,
            )
        )

        eventSink = EventPublisherRegistry.getInstance()

        SdkInitializer.initialize(activity)

        // With an empty token no session is fetched, clientConfig stays unset and the
        // constructor's completion is never called.
        if (userToken.isNotEmpty()) {
            loadClientConfig { result ->
                completion(result)
            }
        }

        // Registration happens during construction because AndroidX only allows
        // registerForActivityResult before the activity reaches STARTED; if it is skipped, the
        // launch calls below do nothing.
        if (registerLaunchers) {
            selfieLauncher = activity.registerForActivityResult(SelfieCaptureContract()) { result ->
                dispatchSelfieResult(result)
            }
            documentLauncher = activity.registerForActivityResult(DocumentCaptureContract()) { result ->
                dispatchDocumentResult(result)
            }
            nfcLauncher = activity.registerForActivityResult(SelfieAuthenticateContract()) { result ->
                dispatchVerificationResult(result)
            }
        }
    }

    /**
     * Publishes events under the GET_USER_STATUS endpoint, but the data comes from fetchConfig,
     * whose message is passed on unchanged in Result.Success.
     */
    fun getUserStatus(completion: (Result) -> Unit) {
        eventSink?.publish(OnboardingCommandRan(ApiEndpoint.GET_USER_STATUS.endpoint))

        client.fetchConfig { result ->
            when (result) {
                is OnboardingClient.Result.Success -> {
                    eventSink?.publish(OnboardingCommandSucceeded(ApiEndpoint.GET_USER_STATUS.endpoint))
                    completion(Result.Success(result.message))
                }
                is OnboardingClient.Result.Failure -> {
                    eventSink?.publish(OnboardingCommandFailed(ApiEndpoint.GET_USER_STATUS.endpoint, result.error.toString()))
                    completion(Result.Failure(result.error))
                }
            }
        }
    }

    /**
     * The success message must hold a JSON object with a hierarchy key, which startDocumentFlow
     * reads to check issuing countries.
     */
    fun getSupportedDocuments(completion: (Result) -> Unit) {
        eventSink?.publish(OnboardingCommandRan(ApiEndpoint.GET_SUPPORTED_DOCS.endpoint))

        client.fetchHierarchy { result ->
            when (result) {
                is OnboardingClient.Result.Success -> {
                    eventSink?.publish(OnboardingCommandSucceeded(ApiEndpoint.GET_SUPPORTED_DOCS.endpoint))
                    completion(Result.Success(result.message))
                }
                is OnboardingClient.Result.Failure -> {
                    eventSink?.publish(OnboardingCommandFailed(ApiEndpoint.GET_SUPPORTED_DOCS.endpoint, result.error.toString()))
                    completion(Result.Failure(result.error))
                }
            }
        }
    }

    /**
     * Adds a selfie to the onboarding flow.
     */
    fun addSelfie(completion: (Result) -> Unit) {
        // The callback is stored before launching so that dispatchSelfieResult can find it; if
        // selfieLauncher is null, nothing launches and the callback is never called.
        selfieResultCallback = completion
        eventSink?.publish(OnboardingCommandRan(ApiEndpoint.ADD_SELFIE.endpoint))
        val contractSelfieInput = SelfieCaptureContractInput(
            onboardingClient = client,
            clientConfig = clientConfig,
        )
        selfieLauncher?.launch(contractSelfieInput)
    }

    /**
     * Creates a document in the onboarding flow after checking its issuing country.
     */
    fun createDoc(type: DocumentType, issuingCountry: String, completion: (Result) -> Unit) {
        eventSink?.publish(OnboardingCommandRan(ApiEndpoint.CREATE_DOC.endpoint))
        val documentSelection = DocumentSelection(
            type = type,
            issuingCountry = issuingCountry,
        )
        // Every validation failure, including the ConnectionError from startDocumentFlow, is
        // reported to the caller as InvalidIssuingCountryError, and no Failed event is published
        // for it.
        startDocumentFlow(issuingCountry, type) { result ->
            when (result) {
                is Result.Success -> {
                    client.submitDocumentConfig(documentSelection) { submitConfigResult ->
                        when (submitConfigResult) {
                            is OnboardingClient.Result.Success -> {
                                eventSink?.publish(OnboardingCommandSucceeded(ApiEndpoint.CREATE_DOC.endpoint))
                                // getString throws a JSONException if the submit response has no
                                // document_id.
                                val json = JSONObject(submitConfigResult.message.content.toString())
                                val documentId = json.getString("document_id")
                                // The status code is always 200 here and does not come from the
                                // server response.
                                completion(Result.Success(OnboardingResponse(200, documentId)))
                            }
                            is OnboardingClient.Result.Failure -> {
                                eventSink?.publish(OnboardingCommandFailed(ApiEndpoint.CREATE_DOC.endpoint, submitConfigResult.error.toString()))
                                completion(Result.Failure(submitConfigResult.error))
                            }
                        }
                    }
                }
                is Result.Failure -> {
                    val error = OnboardingError.InvalidIssuingCountryError()
                    completion(Result.Failure(error))
                }
                else -> {}
            }
        }
    }

    /**
     * Adds a document to the onboarding flow.
     */
    fun addDocument(
        documentId: String,
        type: DocumentType,
        issuingCountry: String,
        side: DocumentSide,
        completion: (Result) -> Unit,
    ) {
        eventSink?.publish(OnboardingCommandRan(ApiEndpoint.ADD_DOC.endpoint))
        // Stored before the config fetch; if the fetch fails, completion is called directly, and
        // otherwise the capture screen's result reaches it through dispatchDocumentResult.
        documentResultCallback = completion

        fetchDocumentConfig(type, issuingCountry) { result ->
            if (result is OnboardingClient.Result.Success) {
                val documentRequest = DocumentSelection(
                    type = type,
                    side = side,
                    issuingCountry = issuingCountry,
                )
                val manualAlertConfig = ManualAlertConfig()
                // The document's capture properties are loaded from the JSON that
                // submitIssuingCountry returns.
                val documentConfig = DocumentConfig().apply {
                    loadFromJson(JSONObject(result.message.content))
                }

                val documentCaptureInput = DocumentCaptureContractInput(
                    onboardingClient = client,
                    clientConfig = clientConfig,
                    documentId = documentId,
                    documentConfig = documentRequest,
                    documentStageConfig = manualAlertConfig,
                    side = side,
                    documentProperties = documentConfig,
                )
                documentLauncher?.launch(documentCaptureInput)
            } else if (result is OnboardingClient.Result.Failure) {
                completion(Result.Failure(result.error))
            }
        }
    }

    /**
     * Runs the NFC flow, loading the NFC library through reflection.
     */
    fun runNfcScan(documentId: String, debugMode: Boolean, nfcTimeOutSecs: Int) {
        eventSink?.publish(OnboardingCommandRan(ApiEndpoint.ADD_DOC_NFC.endpoint))
        // Class.forName throws ClassNotFoundException when the NFC library is not on the
        // classpath; newInstance also needs a public no-argument constructor.
        val clazz = Class.forName("com.lordabex.alicenfc.api.AliceNFC")
        val instance = clazz.newInstance()
        // In Kotlin, Boolean::class.java and Int::class.java are the primitive boolean and int
        // types, so run must declare primitive parameters in this order or getMethod throws
        // NoSuchMethodException.
        val runMethod = instance.javaClass.getMethod("run", AppCompatActivity::class.java, String::class.java, Boolean::class.java, Int::class.java, OnboardingClient::class.java)
        runMethod.isAccessible = true
        // Nothing is returned or dispatched here; any outcome is left to the NFC library, which
        // receives the shared client.
        runMethod.invoke(instance, activity, documentId, debugMode, nfcTimeOutSecs, client)
    }

    /**
     * Loads client config and initializes the AI document detector feature if available.
     */
    private fun loadClientConfig(completion: (Result) -> Unit) {
        // An early return here never calls completion. Within the constructor this check always
        // passes, because each instance starts with clientConfig unset.
        if (::clientConfig.isInitialized) {
            return
        }

        client.fetchSession { result ->
            if (result is OnboardingClient.Result.Success) {
                // Gson maps the session response body onto ClientConfig; later capture steps
                // receive this object.
                clientConfig = Gson().fromJson(result.message.content, ClientConfig::class.java)
                if (clientConfig.hasFeature("ai_document_detector")) {
                    // The model download is started before completion is called, and only when the
                    // config lists ai_document_detector.
                    AiDocumentDetector.downloadModel()
                }
                completion(Result.Success())
            } else if (result is OnboardingClient.Result.Failure) {
                completion(Result.Failure(result.error))
            }
        }
    }

    /**
     * Checks that the issuing country is supported for the document type.
     */
    private fun startDocumentFlow(
        country: String,
        type: DocumentType,
        completion: (Result) -> Unit
    ) {
        // Passports are checked without any network call and accept only the literal country
        // "AUTO"; every other type is checked against the server's document hierarchy.
        when (type) {
            DocumentType.PASSPORT -> {
                if (country == "AUTO") {
                    completion(Result.Success())
                } else {
                    completion(Result.Failure(OnboardingError.InvalidIssuingCountryError()))
                }
            }
            else -> {
                // This nested call publishes its own GET_SUPPORTED_DOCS events in addition to the
                // CREATE_DOC ones.
                this@OnboardingController.getSupportedDocuments { result ->
                    when (result) {
                        is Result.Success -> {
                            val response = result.response.content
                            // The response must hold a hierarchy object. A type without
                            // issuing_countries there is reported as an invalid issuing country.
                            val supportedCountries = JSONObject(response)
                                .getJSONObject("hierarchy")
                                .optJSONObject(type.key)
                                ?.optJSONArray("issuing_countries")
                            // A null here covers both a type key missing from the hierarchy and a
                            // type without an issuing_countries array.
                            if (supportedCountries == null) {
                                completion(Result.Failure(OnboardingError.InvalidIssuingCountryError()))
                                return@getSupportedDocuments
                            }
                            var foundCountry = false
                            // A linear, case-sensitive search. For example, with issuing_countries
                            // ["MX","ES"], the country "ES" matches at index 1 and succeeds, while
                            // "es" or "FR" fails. An entry that is not a string never equals the
                            // country.
                            for (i in 0 until supportedCountries.length()) {
                                if (country == supportedCountries[i]) {
                                    foundCountry = true
                                    break
                                }
                            }
                            if (foundCountry) {
                                completion(Result.Success())
                            } else {
                                completion(Result.Failure(OnboardingError.InvalidIssuingCountryError()))
                            }
                        }
                        is Result.Failure -> {
                            // Any failure to fetch the hierarchy becomes ConnectionError;
                            // createDoc then reports it as an invalid country.
                            completion(Result.Failure(OnboardingError.ConnectionError()))
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun fetchDocumentConfig(
        type: DocumentType,
        issuingCountry: String,
        completion: (OnboardingClient.Result) -> Unit
    ) {
        // The client result is passed through unchanged; addDocument parses its message content as
        // JSON.
        client.submitIssuingCountry(type, issuingCountry) { completion(it) }
    }

    private fun dispatchSelfieResult(result: Result) {
        // Throws NullPointerException if a selfie result arrives before addSelfie has stored a
        // callback.
        selfieResultCallback!!.invoke(result)
    }

    private fun dispatchDocumentResult(result: Result) {
        // Throws NullPointerException if a document result arrives before addDocument has stored a
        // callback.
        documentResultCallback!!.invoke(result)
    }

    private fun dispatchVerificationResult(result: Result) {
        verificationResultCallback!!.invoke(result)
    }
}
