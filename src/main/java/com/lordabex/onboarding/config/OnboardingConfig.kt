/*
 * Holds the setup for an onboarding flow: a user token, a client, two flags and an ordered list of
 * stage objects, mirrored step by step into a serializable config. A config is built either by
 * chaining the builder methods or by decoding a dictionary or YAML file. Both decode paths copy
 * the flags, set the token and replay each stage name through the same builder methods.
 * withUserToken must run before any stage method, because every stage takes the client it creates.
 * Parceling carries the token, stages, client and both flags, but not the serializable mirror.
 */
package com.lordabex.onboarding.config

import android.os.Parcel
import android.os.Parcelable
import com.lordabex.onboarding.AliceUrl
import com.lordabex.onboarding.OnboardingConfigSerialized
import com.lordabex.onboarding.StageConfig
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.Onboarding
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage
import com.lordabex.onboarding.stages.adddocument.AddAnyDocumentStage
import com.lordabex.onboarding.stages.adddocument.AddDocumentStage
import com.lordabex.onboarding.stages.addothertrusteddocument.AddOtherTrustedDocumentStage
import com.lordabex.onboarding.stages.addselfie.AddSelfieStage
import com.lordabex.onboarding.stages.addselfiewithchallenge.AddSelfieWithChallengeStage
import com.charleskorn.kaml.Yaml
import com.google.gson.Gson
import java.io.File
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

class OnboardingConfig(): Parcelable {

    private val url = AliceUrl.onboarding
    var userToken = ""
    /**
     * Stages in call order; every stage adder appends here and to the mirror's stage list in step.
     */
    var onboardingStages = arrayListOf<OnboardingStage>()
    /**
     * Mirror read by toDictionary, and the source of the component name and version that
     * withUserToken passes to the client.
     */
    @ExperimentalSerializationApi
    var onboardingConfigSerialized = OnboardingConfigSerialized(arrayListOf())

    var askForPermission = true
    var onboardingClient: OnboardingClient? = null
    var forceStagesOrder = false

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * matched in the other. The flags travel as strings: "true" parses to true and any other text
     * to false.
     */
    constructor(parcel: Parcel): this() {
        userToken = parcel.readString()!!
        onboardingStages = ArrayList()
        parcel.readList(onboardingStages, OnboardingStage::class.java.classLoader)
        onboardingClient = parcel.readParcelable(OnboardingClient::class.java.classLoader)
        askForPermission = parcel.readString()!!.toBoolean()
        forceStagesOrder = parcel.readString()!!.toBoolean()
    }

    companion object CREATOR : Parcelable.Creator<OnboardingConfig> {
        override fun createFromParcel(parcel: Parcel): OnboardingConfig {
            return OnboardingConfig(parcel)
        }

        override fun newArray(size: Int): Array<OnboardingConfig?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns an empty config with no token and no client, so withUserToken has to come next.
         */
        fun builder() = OnboardingConfig()

        @ExperimentalSerializationApi
        fun fromDictionary(onboardingConfigDictionary: Any, withUserToken: String) : OnboardingConfig {

            // The argument's toString() must be text that JSONObject can parse, otherwise a
            // JSONException is thrown; re-serialising it hands strict JSON to the kotlinx decoder.
            val jsonString = JSONObject(onboardingConfigDictionary.toString()).toString()
            return fromOnboardingConfigSerialized(
                Json.decodeFromString<OnboardingConfigSerialized>(jsonString),
                withUserToken
            )

        }


        @ExperimentalSerializationApi
        fun fromYAML(path: String, withUserToken: String): OnboardingConfig {

            // Reads the whole file as text; a missing or unreadable file throws.
            val yamlString = File(path).readText()
            return fromOnboardingConfigSerialized(Yaml.default.decodeFromString<OnboardingConfigSerialized>(yamlString.trimIndent()), withUserToken)

        }

        @ExperimentalSerializationApi
        private fun fromOnboardingConfigSerialized(
            onboardingConfigSerialized: OnboardingConfigSerialized,
            withUserToken: String
        ): OnboardingConfig {
            val onboardingConfigBuilder = builder()
            // Name and version are copied before withUserToken so that the client gets them
            // instead of the defaults.
            onboardingConfigBuilder.onboardingConfigSerialized.componentName = onboardingConfigSerialized.componentName
            onboardingConfigBuilder.onboardingConfigSerialized.componentVersion = onboardingConfigSerialized.componentVersion
            onboardingConfigBuilder.onboardingConfigSerialized.askForPermission = onboardingConfigSerialized.askForPermission
            onboardingConfigBuilder.onboardingConfigSerialized.forceStagesOrder = onboardingConfigSerialized.forceStagesOrder
            // A missing (null) value keeps permission asking on; only an explicit false turns it
            // off.
            onboardingConfigBuilder.askForPermission = onboardingConfigSerialized.askForPermission != false
            // Order is forced only by an explicit true, so null means false.
            onboardingConfigBuilder.forceStagesOrder = onboardingConfigSerialized.forceStagesOrder == true
            // Token and client are set before the loop because every stage adder dereferences
            // onboardingClient with !!.
            val configFilled = onboardingConfigBuilder.withUserToken(withUserToken)


            for (stage in onboardingConfigSerialized.stages) {

                // Stage names not listed here are skipped without error.
                when (stage.stage) {
                    "addOtherTrustedDocument" -> {
                        // A null otdTitle throws a NullPointerException here.
                        configFilled.withAddOtherTrustedDocumentStage(stage.otdTitle!!, stage.category)
                    }
                    "addDocument" -> {
                        // Goes through withAddDocumentStage, so the passport country override also
                        // applies to decoded configs; a null type or issuingCountry throws.
                        configFilled.withAddDocumentStage(DocumentType.value(stage.type!!), stage.issuingCountry!!)
                    }
                    "addSelfie" -> {
                        configFilled.withAddSelfieStage()
                    }
                    "addSelfieWithChallenge" -> {
                        configFilled.withAddSelfieWithChallengeStage()
                    }
                }

            }

            return configFilled
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order must match the order the Parcel constructor reads.
        parcel.writeString(userToken)
        parcel.writeList(onboardingStages)
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeString(askForPermission.toString())
        parcel.writeString(forceStagesOrder.toString())

    }

    @ExperimentalSerializationApi
    fun withUserToken(userToken: String): OnboardingConfig {
        this.userToken = userToken
        // Builds a new client on every call; stages added earlier keep the client they were given.
        // A default component name and version are used when the mirror has none.
        onboardingClient = OnboardingClient(
            this.url,
            this.userToken,
            this.onboardingConfigSerialized.componentName ?: "onboarding-android",
            this.onboardingConfigSerialized.componentVersion ?: "v2.0.7"
        )

        // The shared Onboarding.sdkName is overwritten only when a component name was configured.
        if (onboardingConfigSerialized.componentName != null) {
            Onboarding.sdkName = onboardingConfigSerialized.componentName!!
        }
        return this
    }

    @ExperimentalSerializationApi
    fun askForPermission(): OnboardingConfig {
        // Stages capture askForPermission as a string when they are added, so this affects only
        // stages added after the call.
        this.askForPermission = true
        onboardingConfigSerialized.askForPermission = true
        return this
    }

    @ExperimentalSerializationApi
    fun forceStagesOrder(): OnboardingConfig {
        this.forceStagesOrder = true
        onboardingConfigSerialized.forceStagesOrder = true
        return this
    }

    @ExperimentalSerializationApi
    fun withAddSelfieStage(): OnboardingConfig {
        // Throws a NullPointerException if withUserToken has not run yet.
        onboardingStages.add(
            AddSelfieStage(
                onboardingClient!!, userToken, askForPermission.toString()
            )
        )
        // "addSelfie" is one of the names that fromOnboardingConfigSerialized replays.
        onboardingConfigSerialized.stages.add(
            StageConfig("addSelfie", "onboarding_face")
        )
        return this
    }

    @ExperimentalSerializationApi
    fun withAddSelfieWithChallengeStage(): OnboardingConfig {
        onboardingStages.add(
            AddSelfieWithChallengeStage(
                onboardingClient!!, userToken, askForPermission.toString()
            )
        )
        onboardingConfigSerialized.stages.add(
            StageConfig("addSelfieWithChallenge", "onboarding_face")
        )
        return this
    }


    /**
     * By default allowedTypes is empty and the country is "SELECT"; the mirror keeps only the
     * country, not the allowed types.
     */
    @ExperimentalSerializationApi
    @JvmOverloads
    fun withAddAnyDocumentStage(
        allowedTypes: ArrayList<DocumentType> = ArrayList(),
        issuingCountry: String = "SELECT",
        documentStageConfig: DocumentStageConfig = DocumentStageConfig()
    ): OnboardingConfig {

        val documentConfig = DocumentConfig(
            issuingCountry = issuingCountry
        )

        onboardingStages.add(
            AddAnyDocumentStage(
                onboardingClient!!, documentConfig, documentStageConfig = documentStageConfig, allowedTypes, askForPermission.toString(), TypeStage.ANY_DOCUMENT
            )
        )
        onboardingConfigSerialized.stages.add(
            StageConfig(
                "addAnyDocument", issuingCountry = issuingCountry
            )
        )
        return this
    }


    @ExperimentalSerializationApi
    @JvmOverloads
    fun withAddDocumentStage(
        type: DocumentType = DocumentType.IDCARD,
        issuingCountry: String = "SELECT",
        documentStageConfig: DocumentStageConfig = DocumentStageConfig()
    ): OnboardingConfig {
        var issuingCountryVal = issuingCountry
        // Passports always get "AUTO": for example, (PASSPORT, "ESP") stores "AUTO" in both the
        // stage config and the mirror.
        if (type == DocumentType.PASSPORT) {
            issuingCountryVal = "AUTO"
        }

        val documentConfig = DocumentConfig(
            type = type, issuingCountry = issuingCountryVal
        )

        onboardingStages.add(
            AddDocumentStage(
                onboardingClient!!, documentConfig, getTypeStageFromDocumentType(documentConfig.type), documentStageConfig = documentStageConfig, askForPermission.toString()
            )
        )
        onboardingConfigSerialized.stages.add(
            StageConfig(
                "addDocument", type.description(), issuingCountry = issuingCountryVal
            )
        )
        return this
    }

    /**
     * The when is exhaustive over DocumentType, so a new DocumentType value won't compile until it
     * is mapped here.
     */
    private fun getTypeStageFromDocumentType(documentConfigType: DocumentType) : TypeStage {
        return when(documentConfigType) {
            DocumentType.IDCARD -> {
                TypeStage.ID_CARD
            }
            DocumentType.DRIVERLICENSE -> {
                TypeStage.DRIVER_LICENSE
            }
            DocumentType.PASSPORT -> {
                TypeStage.PASSPORT
            }
            DocumentType.RESIDENCEPERMIT -> {
                TypeStage.RESIDENCE_PERMIT
            }
            DocumentType.HEALTHINSURANCECARD -> {
                TypeStage.HEALTH_INSURANCE_CARD
            }
            DocumentType.DOCUMENT -> {
                TypeStage.ANY_DOCUMENT
            }
        }
    }

    @ExperimentalSerializationApi
    @JvmOverloads
    fun withAddOtherTrustedDocumentStage(title: String, category: String? = null): OnboardingConfig {
        onboardingStages.add(
            AddOtherTrustedDocumentStage(
                onboardingClient!!, title, askForPermission.toString(), TypeStage.OTHER_TRUSTED_DOCUMENT, category = category
            )
        )
        onboardingConfigSerialized.stages.add(
            StageConfig("addOtherTrustedDocument", otdTitle = title, category = category)
        )
        return this
    }

    /**
     * Compares every ordered pair of other-trusted-document stages and returns false if two share
     * a category, ignoring case. For example, "Bank" and "bank" give false, while two null
     * categories never clash.
     */
    fun validate(): Boolean {
        onboardingStages.forEachIndexed{ indexA, currentStage ->
            if (currentStage.typeStage == TypeStage.OTHER_TRUSTED_DOCUMENT) {
                onboardingStages.forEachIndexed { indexB, collateralStage ->
                    if (indexA != indexB ) {
                        if (collateralStage.typeStage == TypeStage.OTHER_TRUSTED_DOCUMENT) {
                            // These casts rely on OTHER_TRUSTED_DOCUMENT stages being
                            // AddOtherTrustedDocumentStage, as withAddOtherTrustedDocumentStage
                            // creates them.
                            val category = (currentStage as AddOtherTrustedDocumentStage).category
                            val categoryCollateral = (collateralStage as AddOtherTrustedDocumentStage).category
                            if (category != null && categoryCollateral != null && category.equals(categoryCollateral, ignoreCase = true)) {
                                return false // It is not allowed different onboarding stages with the same category for OTD.
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    @ExperimentalSerializationApi
    fun toDictionary(): Map<String, Any> {
        // Encodes the mirror to JSON, then Gson parses it back into an untyped map. Under Gson's
        // defaults, numbers come back as Double.
        val json = Json.encodeToString(onboardingConfigSerialized)
        val gson = Gson()
        return gson.fromJson(json, HashMap::class.java) as Map<String, Any>
    }

}
