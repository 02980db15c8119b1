package com.lordabex.onboarding.api

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.AliceUrl
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.di.CommandType
import com.lordabex.onboarding.di.contracts.AuthenticationContract
import com.lordabex.onboarding.di.contracts.AuthenticationContractInput
import com.lordabex.onboarding.di.contracts.DocumentCaptureContract
import com.lordabex.onboarding.di.contracts.DocumentCaptureContractInput
import com.lordabex.onboarding.di.contracts.SelfieCaptureContract
import com.lordabex.onboarding.di.contracts.SelfieCaptureContractInput
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.EventPublisherType
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.events.PublisherProvider
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandFailed
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandRan
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandSucceeded
import com.lordabex.onboarding.firebase.FirebaseHelper
import com.lordabex.onboarding.mlkit.documentdetection.DocumentDetectorProcessor
import com.lordabex.onboarding.stages.TypeStage
import com.lordabex.onboarding.stages.addothertrusteddocument.AddOtherTrustedDocumentStage
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Class that is the mediator between the use cases and the services.
 * This is the executor of the use cases.
 * It contains the use cases that can be executed.
 */
class OnboardingCommands(context: AppCompatActivity, userToken: String = "", registerContracts: Boolean = true, callback: (OnboardingCommandResult) -> Unit) {
    
    internal lateinit var onboardingClient: OnboardingClient

    var captureVideoSelfieCallback: ((OnboardingCommandResult) -> Unit)? = null

    private lateinit var parentContext: AppCompatActivity

    var captureVideoSelfie: ActivityResultLauncher<SelfieCaptureContractInput>? = null
    var documentCapture: ActivityResultLauncher<DocumentCaptureContractInput>? = null
    var authentication: ActivityResultLauncher<AuthenticationContractInput>? = null

    var publisher: IEventPublisher? = null

    /**
     * Every step reads only the constructor arguments, so the order here matters only in that the
     * client and publisher exist before the config request and the launchers are registered.
     */
    init {
        parentContext = context
        onboardingClient = OnboardingClient(AliceUrl.onboarding, userToken)
        EventPublisher.instance = PublisherProvider.get(clientToken = userToken, publisherType = EventPublisherType.alice)
        publisher = EventPublisher.instance
        FirebaseHelper.createApp(context)
        // The client config is only requested when a token is given. With an empty token, the
        // constructor callback is never invoked and clientConfig stays uninitialized until
        // configureUserToken is called.
        if (userToken.isNotEmpty()) {
            setClientConfig {
                callback(it)
            }
        }

        if (registerContracts) {
            // registerForActivityResult has to run before the activity reaches STARTED, which is
            // why the launchers are registered here rather than when a command is issued. When
            // registerContracts is false, all three stay null and the capture and authentication
            // commands launch nothing.
            captureVideoSelfie = context.registerForActivityResult(SelfieCaptureContract()) {
                // The result goes to whichever callback addSelfie stored last, so a second call
                // made before the first result arrives takes over the result.
                captureVideoSelfieCallback!!.invoke(it)
            }

            documentCapture = context.registerForActivityResult(DocumentCaptureContract()) {
                documentCaptureCallback!!.invoke(it)
            }

            authentication = context.registerForActivityResult(AuthenticationContract()) {
                authenticationCallback!!.invoke(it)
            }
        }
    }
    
    /**
     * This swaps in a new client and a new global publisher for the given token. The config is
     * fetched only if it was never loaded, so a config loaded under an earlier token is kept.
     */
    fun configureUserToken(userToken: String) {
        onboardingClient = OnboardingClient(AliceUrl.onboarding, userToken)
        EventPublisher.instance = PublisherProvider.get(clientToken = userToken, publisherType = EventPublisherType.alice)
        publisher = EventPublisher.instance
        setClientConfig {  }
    }

    lateinit var clientConfig: ClientConfig

    /**
     * This loads the client config at most once per instance. Once it is set, later calls return
     * at once and never invoke their callback.
     */
    private fun setClientConfig(callback: (OnboardingCommandResult) -> Unit) {
        if (this::clientConfig.isInitialized) {
            return
        }

        onboardingClient.getClientConfig { result ->
            when (result) {
                is OnboardingClient.Response.Success -> {
                    // The config must be assigned before hasFeature is read and before the caller
                    // is told it succeeded, because the capture commands pass clientConfig
                    // straight into their inputs.
                    clientConfig = Gson().fromJson(result.message.content, ClientConfig::class.java)
                    if (clientConfig.hasFeature("ai_document_detector")) {
                        DocumentDetectorProcessor.downloadModel()
                    }

                    callback(OnboardingCommandResult.Success())
                }
                is OnboardingClient.Response.Failure -> {
                    callback(OnboardingCommandResult.Failure(result.error))
                }
            }
        }
    }

    /**
     * Function to start capturing a new user selfie.
     * This function launches the selfie capture contract and delivers an [OnboardingCommandResult].
     * @param callback Callback function that will be called after selfie capture process.
     */
    fun addSelfie(callback: (OnboardingCommandResult) -> Unit) {
        // The callback is stored before the launch so that the result registered in init can reach
        // it. clientConfig must already be loaded when this runs.
        captureVideoSelfieCallback = callback
        publisher?.publish(OnboardingCommandRan(CommandType.ADD_SELFIE.string))

        val input = SelfieCaptureContractInput(
                onboardingClient,
                clientConfig)
        captureVideoSelfie?.launch(input)
    }

    /**
     * Function to create a new user document process.
     * @param type Type of document to be added.
     * @param issuingCountry Issuing country of the document.
     * @param callback Callback function that will be called after document creation process.
     */
    fun createDocument(type: DocumentType,
                          issuingCountry: String,
                          callback: (OnboardingCommandResult) -> Unit) {
        // The "ran" event is published before validation, so it is sent even when the issuing
        // country is then rejected.
        publisher?.publish(OnboardingCommandRan(CommandType.CREATE_DOC.string))
        val config = DocumentConfig(
            type = type,
            issuingCountry = issuingCountry)

        // The document is created on the server only after the country check passes. Every failure
        // of the check, including a connection failure, reaches the caller as
        // InvalidIssuingCountryError.
        checkIssuingCountry(issuingCountry, type) {
            when (it) {
                is OnboardingCommandResult.Success -> {
                    onboardingClient.createDocument(config) { result ->
                        when (result) {
                            is OnboardingClient.Response.Success -> {
                                publisher?.publish(OnboardingCommandSucceeded(CommandType.CREATE_DOC.string))
                                // The response body is expected to be a JSON object with a
                                // "document_id" string. For example, {"document_id":"abc"} gives
                                // Success with code 200 and content "abc". getString throws if the
                                // key is missing.
                                val documentId = JSONObject(result.message.content.toString())
                                    .getString("document_id")
                                callback(OnboardingCommandResult.Success(OnboardingResponse(200, documentId)))
                            }
                            is OnboardingClient.Response.Failure -> {
                                publisher?.publish(OnboardingCommandFailed(CommandType.CREATE_DOC.string, result.error.toString()))
                                callback(OnboardingCommandResult.Failure(result.error))
                            }
                        }
                    }
                }
                is OnboardingCommandResult.Failure -> callback (OnboardingCommandResult.Failure(OnboardingError.InvalidIssuingCountryError()))
            }
        }
    }

    var documentCaptureCallback: ((OnboardingCommandResult) -> Unit)? = null

    /**
    * Function to start document capture process.
    * @param documentId Id of the document to be added.
    * @param type Type of document to be added.
    * @param issuingCountry Issuing country of the document.
    * @param side Document part of the document to be added.
    * @param callback Callback function that will be called after document capture process.
    */
    fun addDocument(documentId: String,
                    type: DocumentType,
                    issuingCountry: String,
                    side: DocumentSide,
                    callback: (OnboardingCommandResult) -> Unit) {
        publisher?.publish(OnboardingCommandRan(CommandType.ADD_DOC.string))
        // The callback is stored before the properties request, so it is already in place when the
        // capture activity returns.
        documentCaptureCallback = callback

        documentProperties(type, issuingCountry) {
            when(it) {
                is OnboardingClient.Response.Success -> {
                    val config = DocumentConfig(
                        type = type,
                        side = side,
                        issuingCountry = issuingCountry,
                    )

                    val stageConfig = DocumentStageConfig()
                    val properties = DocumentProperties()
                    // The server's document properties for this type and country are parsed into
                    // the capture input. When that request fails, the callback is invoked directly
                    // and no activity is launched.
                    properties.parse(JSONObject(it.message.content))
                    val input = DocumentCaptureContractInput(
                            onboardingClient,
                            clientConfig,
                            documentId,
                            config,
                            stageConfig,
                            side,
                            properties)
                    documentCapture?.launch(input)
                }
                is OnboardingClient.Response.Failure -> {
                    callback(OnboardingCommandResult.Failure(it.error))
                }
            }
        }
    }

    /**
     * Function to get the supported documents of the client
     * @param callback: Function that will be invoked with the response
     */
    fun getDocumentsSupported(callback: (OnboardingCommandResult) -> Unit) {
        publisher?.publish(OnboardingCommandRan(CommandType.GET_SUPPORTED_DOCS.string))
        onboardingClient.supportedDocuments { result ->
            when (result) {
                is OnboardingClient.Response.Success -> {
                    publisher?.publish(OnboardingCommandSucceeded(CommandType.GET_SUPPORTED_DOCS.string))
                    callback(OnboardingCommandResult.Success(result.message))
                }

                is OnboardingClient.Response.Failure -> {
                    publisher?.publish(OnboardingCommandFailed(CommandType.GET_SUPPORTED_DOCS.string, result.error.toString()))
                    callback(OnboardingCommandResult.Failure(result.error))
                }
            }
        }
    }


    /**
     * Function to get the status of the current user.
     * @param callback Callback function that will be called after the process of getting the status of the user.
     */
    fun getUserStatus(callback: (OnboardingCommandResult) -> Unit) {
        publisher?.publish(OnboardingCommandRan(CommandType.GET_USER_STATUS.string))
        onboardingClient.getStatus {
            when (it) {
                is OnboardingClient.Response.Success -> {
                    publisher?.publish(OnboardingCommandSucceeded(CommandType.GET_USER_STATUS.string))
                    callback(OnboardingCommandResult.Success(it.message))
                }
                is OnboardingClient.Response.Failure -> {
                    publisher?.publish(OnboardingCommandFailed(CommandType.GET_USER_STATUS.string, it.error.toString()))
                    callback(OnboardingCommandResult.Failure(it.error))
                }
            }
        }
    }

    var authenticationCallback: ((OnboardingCommandResult) -> Unit)? = null

    /**
     * Function to start the authentication process of the current user.
     */
    fun authenticate(callback: (OnboardingCommandResult) -> Unit) {
        publisher?.publish(OnboardingCommandRan(CommandType.AUTHENTICATE.string))
        // Stored before launch for the same reason as in addSelfie. clientConfig must be loaded by
        // now.
        authenticationCallback = callback
        val input = AuthenticationContractInput(
            onboardingClient,
            clientConfig)
        authentication?.launch(input)
    }

    /**
     * Function to start capture process of a new Other trusted document
     * @param requestCode request code passed to the capture stage
     * @param askFormPermission true to ask permission, false otherwise
     * @param category of the document
     */
    fun addOtherTrustedDocument(requestCode: Int, askFormPermission: Boolean = true, category: String) {
        publisher?.publish(OnboardingCommandRan(CommandType.ADD_OTD.string))
        // This stage is started directly on the parent activity rather than through a registered
        // launcher, with an empty document id. Its outcome is identified by requestCode, not by a
        // callback.
        AddOtherTrustedDocumentStage(
            onboardingClient,
            documentId = "",
            askPermission = askFormPermission.toString(),
            document_type = TypeStage.OTHER_TRUSTED_DOCUMENT,
            documentTypeId = requestCode,
            category = category)
            .execute(parentContext)
    }

    /**
    * Function to start capture process of a new Document NFC
    * @param documentId Id of the document
    * @param showTutorial flag that indicates if the tutorial should be shown
    * @param requestCode request code to get the answer of this process
    */
    fun addDocumentNFC(documentId: String, showTutorial: Boolean = false, requestCode: Int = 500) {
        publisher?.publish(OnboardingCommandRan(CommandType.ADD_DOC_NFC.string))
        // The NFC module is optional, so it is loaded by reflection
        val clazz = Class.forName("com.lordabex.alicenfc.api.AliceNFC")
        val `object` = clazz.newInstance()

        // Boolean::class.java and Int::class.java resolve to the primitive boolean and int types.
        // The target's run method must therefore declare primitive parameters, or getMethod throws
        // NoSuchMethodException.
        val thisPath = clazz.getMethod(
            "run",
            AppCompatActivity::class.java,
            String::class.java,
            Boolean::class.java,
            Int::class.java,
            OnboardingClient::class.java
        )

        thisPath.isAccessible = true
        // Arguments are passed positionally and must follow the parameter order given to
        // getMethod.
        thisPath.invoke(`object`, parentContext, documentId, showTutorial, requestCode,  onboardingClient)
    }


    private fun documentProperties(type: DocumentType ,issuingCountry: String, callback: (OnboardingClient.Response) -> Unit) {
        onboardingClient.documentProperties(type, issuingCountry) { result ->
            callback(result)
        }
    }

    private fun checkIssuingCountry(issuingCountry: String, forType: DocumentType, callback: (OnboardingCommandResult) -> Unit) {
        // Passports only accept the automatic issuing country
        if(forType == DocumentType.PASSPORT) {
            // The comparison is case-sensitive, so only the exact string "AUTO" is accepted for
            // passports. No supported-documents request is made for that type.
            if(issuingCountry == "AUTO") {
                callback(OnboardingCommandResult.Success())
            } else {
                callback(OnboardingCommandResult.Failure(OnboardingError.InvalidIssuingCountryError()))
            }
            return
        }

        getDocumentsSupported {
            when (it) {
                is OnboardingCommandResult.Success -> {
                    // The expected shape is hierarchy → <type description> → issuing_countries
                    // array. A type without issuing_countries there is reported as an invalid
                    // issuing country.
                    val jsonDocuments = JSONObject(it.response.content).getJSONObject("hierarchy")
                        .optJSONObject(forType.description())
                        ?.optJSONArray("issuing_countries")
                    if (jsonDocuments == null) {
                        callback(OnboardingCommandResult.Failure(OnboardingError.InvalidIssuingCountryError()))
                        return@getDocumentsSupported
                    }

                    for (i in 0 until jsonDocuments.length()) {
                        val countryFromJson = jsonDocuments.get(i)
                        // The array element is compared by equals, so it matches only a JSON
                        // string with exactly the same characters.
                        if (issuingCountry == countryFromJson) {
                            callback(OnboardingCommandResult.Success())
                            // This exits after the first match so that the callback runs exactly
                            // once. If no match is found, the loop falls through to a single
                            // Failure.
                            return@getDocumentsSupported
                        }
                    }

                    callback(OnboardingCommandResult.Failure(OnboardingError.InvalidIssuingCountryError()))

                }
                is OnboardingCommandResult.Failure -> {
                    // A failure to fetch the supported documents is reported as a connection error
                    // rather than as an invalid country.
                    callback(OnboardingCommandResult.Failure(OnboardingError.ConnectionError()))
                }
            }
        }
    }
}
