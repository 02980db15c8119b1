/*
 * Builds an ordered list of onboarding stages while keeping a serializable config whose stages
 * list mirrors it entry for entry, so the session can be rebuilt from that config alone.
 * setUserToken must run before any add method, because each stage is built with the client it
 * creates. A session comes from newSession followed by chained calls, from fromDictionary, which
 * replays a JSON config through the same add methods, or from a Parcel, where writeToParcel and
 * the parcel constructor share one field order.
 */
package com.lordabex.onboarding.session

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.lordabex.onboarding.ApiEndpoints
import com.lordabex.onboarding.OnboardingConfigSerialized
import com.lordabex.onboarding.StageConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.ManualAlertConfig
import com.lordabex.onboarding.document.OnboardingStarter
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.stage.Stage
import com.lordabex.onboarding.stage.DocumentType as StageDocumentType
import com.lordabex.onboarding.stage.document.DocumentStage
import com.lordabex.onboarding.selfie.SelfieStep
import com.lordabex.onboarding.selfiechallenge.SelfieChallengeStep
import com.lordabex.onboarding.stage.trusteddocument.OtherTrustedDocumentStage
import com.google.gson.Gson
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Collects the onboarding stages together with their serialized configuration.
 */
@SuppressLint("ParcelCreator")
class OnboardingSession : Parcelable {

    /**
     * Passed to OnboardingClient as its first argument each time setUserToken builds a client.
     */
    private var clientId = ApiEndpoints.apiBaseUrl
    var userToken: String = ""
        private set
    var documents = arrayListOf<Stage>()
        private set
    /**
     * Its stages list grows with every add call and is what toMap, writeToParcel and buildSession
     * read.
     */
    var config = OnboardingConfigSerialized(arrayListOf())
        private set
    /** True by default. */
    var autoCapture = true
        private set
    var debugMode = false
        private set
    /**
     * Null until setUserToken runs, and every add method dereferences it with !!, so adding a
     * stage before that throws.
     */
    var session: OnboardingClient? = null
        private set

    // Parcelable usage
    constructor(parcel: Parcel) : this() {
        // Reads values in exactly the order writeToParcel writes them, and reordering either side
        // shifts every later read onto the wrong value.
        userToken = parcel.readString()!!
        documents = arrayListOf()
        @Suppress("UNCHECKED_CAST") parcel.readList(documents, Stage::class.java.classLoader)
        session = parcel.readParcelable(OnboardingClient::class.java.classLoader)
        // Booleans travel as strings, and toBoolean turns any text other than "true" (ignoring
        // case) into false.
        autoCapture = parcel.readString()!!.toBoolean()
        debugMode = parcel.readString()!!.toBoolean()
        config = Json.decodeFromString(OnboardingConfigSerialized.serializer(), parcel.readString()!!)
    }

    constructor()

    /**
     * The when has no else branch, so a new DocumentType value will not compile until it gets a
     * mapping here.
     */
    private fun mapDocumentType(type: DocumentType): StageDocumentType {
        return when (type) {
            DocumentType.IDCARD -> StageDocumentType.ID_CARD
            DocumentType.DRIVERLICENSE -> StageDocumentType.DRIVER_LICENSE
            DocumentType.PASSPORT -> StageDocumentType.PASSPORT
            DocumentType.RESIDENCEPERMIT -> StageDocumentType.RESIDENCE_PERMIT
            DocumentType.HEALTHINSURANCECARD -> StageDocumentType.HEALTH_INSURANCE_CARD
            DocumentType.DOCUMENT -> StageDocumentType.ANY_DOCUMENT
        }
    }

    fun addDocument(
        type: DocumentType = DocumentType.IDCARD,
        issuingCountry: String = "SELECT",
        documentStageConfig: ManualAlertConfig = ManualAlertConfig()
    ): OnboardingSession {
        // Passports always use the automatic issuing country selection
        val issuingCountryInternal =
            if (type == DocumentType.PASSPORT) "AUTO" else issuingCountry

        // The config stores the adjusted country, so a passport entry reads "AUTO" whatever the
        // caller passed, and replaying it rebuilds the same stage.
        val documentSelection = DocumentSelection(type, issuingCountry = issuingCountryInternal)
        val documentType = mapDocumentType(documentSelection.type)
        // Each stage captures session and autoCapture as they are at this call, so later changes
        // do not reach stages already added.
        documents.add(
            DocumentStage(
                session!!,
                documentSelection,
                documentType,
                documentStageConfig,
                autoCapture.toString()
            )
        )
        // Stage configs are added in the same order as documents
        config.stages.add(StageConfig("addDocument", type.key, issuingCountry = issuingCountryInternal))

        return this
    }

    fun addOtherTrustedDocument(title: String, category: String?): OnboardingSession {
        // Documents are added in the same order as config.stages
        documents.add(
            OtherTrustedDocumentStage(
                session!!,
                title,
                autoCapture.toString(),
                typeStage = StageDocumentType.OTHER_TRUSTED_DOCUMENT,
                category = category
            )
        )
        // The category is stored as given, null included, and areTrustedDocumentsUnique later
        // compares these categories ignoring case.
        config.stages.add(
            StageConfig(
                "addOtherTrustedDocument",
                otdTitle = title,
                category = category
            )
        )

        return this
    }

    fun addSelfie(): OnboardingSession {
        // The token is copied into the step now, so a later setUserToken call does not update
        // selfie steps already added.
        documents.add(
            SelfieStep(
                session!!,
                userToken,
                autoCapture.toString()
            )
        )
        config.stages.add(StageConfig("addSelfie", "onboarding_face"))

        return this
    }

    fun addSelfieWithChallenge(): OnboardingSession {
        documents.add(
            SelfieChallengeStep(
                session!!,
                userToken,
                autoCapture.toString()
            )
        )
        // Both selfie variants share the "onboarding_face" key and differ only in the stage name,
        // which buildSession uses to pick the step.
        config.stages.add(StageConfig("addSelfieWithChallenge", "onboarding_face"))

        return this
    }

    fun setUserToken(userToken: String): OnboardingSession {
        this.userToken = userToken
        // Each call replaces the client, while stages already added keep the client they were
        // built with. Without a component name in the config, the fixed defaults are used.
        session = OnboardingClient(
            this.clientId,
            this.userToken,
            config.componentName ?: "onboarding-android",
            config.componentVersion ?: "v2.0.7"
        )

        if (config.componentName != null) {
            OnboardingStarter.setSdkName(config.componentName!!)
        }

        return this
    }

    /** Converts the serialized configuration into a map. */
    fun toMap(): Map<String, Any> {
        // Round-trips through JSON text: kotlinx serialization writes the config, then Gson reads
        // it back as an untyped map.
        val jsonString = Json.encodeToString(OnboardingConfigSerialized.serializer(), config)
        return Gson().fromJson(jsonString, HashMap<String, Any>().javaClass) as Map<String, Any>
    }

    fun areTrustedDocumentsUnique(): Boolean {
        // Checks every ordered pair of distinct other-trusted-document stages, and the inner
        // return exits the whole method. For example, categories "Bank" and "bank" give false,
        // while two nulls, or a null and "Bank", give true.
        documents.mapIndexed { index1, stage1 ->
            if (stage1.getType() == StageDocumentType.OTHER_TRUSTED_DOCUMENT) {
                documents.mapIndexed { index2, stage2 ->
                    if (index1 != index2 && stage2.getType() == StageDocumentType.OTHER_TRUSTED_DOCUMENT) {
                        val category1 = (stage1 as OtherTrustedDocumentStage).category
                        val category2 = (stage2 as OtherTrustedDocumentStage).category

                        if (category1 != null && category2 != null && category1.equals(category2, ignoreCase = true)) {
                            return false
                        }
                    }
                }
            }
        }

        return true
    }

    // Parcelable implementation

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes six values in the fixed order the parcel constructor reads back, and each stage must
     * be a type Parcel.writeList can write.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userToken)
        parcel.writeList(documents)
        parcel.writeParcelable(session, flags)
        parcel.writeString(autoCapture.toString())
        parcel.writeString(debugMode.toString())
        parcel.writeString(Json.encodeToString(OnboardingConfigSerialized.serializer(), config))
    }

    companion object CREATOR : Parcelable.Creator<OnboardingSession> {
        override fun createFromParcel(parcel: Parcel): OnboardingSession {
            return OnboardingSession(parcel)
        }

        override fun newArray(size: Int): Array<OnboardingSession?> {
            return arrayOfNulls(size)
        }

        fun newSession(): OnboardingSession {
            return OnboardingSession()
        }

        fun fromDictionary(
            onboardingConfigDictionary: Any,
            withUserToken: String
        ): OnboardingSession {
            // The argument's toString must yield JSON object text, which JSONObject parses and
            // prints again before kotlinx decodes it.
            val jsonString = JSONObject(onboardingConfigDictionary.toString()).toString()
            val onboardingConfig = Json.decodeFromString(OnboardingConfigSerialized.serializer(), jsonString)

            return buildSession(onboardingConfig, withUserToken)
        }

        private fun buildSession(
            config: OnboardingConfigSerialized,
            userToken: String
        ): OnboardingSession {
            val session = newSession()
            // Only these four fields are copied directly, and the stages are rebuilt below through
            // the add methods, which append their own entries to session.config.stages.
            session.config.componentName = config.componentName
            session.config.componentVersion = config.componentVersion
            session.config.askForPermission = config.askForPermission
            session.config.forceStagesOrder = config.forceStagesOrder
            // Null or true gives true, and only an explicit false turns automatic capture off.
            // This must come before the add calls, since each stage copies autoCapture when it is
            // created.
            session.autoCapture = config.askForPermission != false
            // Runs after componentName is copied, so the client and setSdkName see the configured
            // name, and before any add call, since those need the client.
            val s = session.setUserToken(userToken)

            for (stage in config.stages) {
                // Entries with an unknown stage name are skipped. The fields each name needs are
                // asserted with !!, so a missing title, type or issuing country throws.
                when (stage.stage) {
                    "addOtherTrustedDocument" -> s.addOtherTrustedDocument(stage.otdTitle!!, stage.category)
                    "addDocument" -> {
                        val documentType = DocumentType.parse(stage.type!!)
                        s.addDocument(documentType, stage.issuingCountry!!)
                    }
                    "addSelfie" -> s.addSelfie()
                    "addSelfieWithChallenge" -> s.addSelfieWithChallenge()
                }
            }

            return s
        }
    }
}
