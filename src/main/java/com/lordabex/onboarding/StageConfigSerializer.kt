/*
 * Reads and writes a single stage setting. On read it normalises type and issuingCountry, and on
 * write it drops fields according to the stage name. The serialized element title fills the
 * otdTitle property. Deserialize fills in the SELECT or AUTO country markers that serialize leaves
 * out.
 */
package com.lordabex.onboarding

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

object StageConfigSerializer : KSerializer<StageConfig> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("StageConfig") {
        element("stage", String.serializer().descriptor)
        element("type", String.serializer().descriptor, isOptional = true)
        element("issuingCountry", String.serializer().descriptor, isOptional = true)
        element("title", String.serializer().descriptor, isOptional = true)
        element("category", String.serializer().descriptor, isOptional = true)
    }
    /**
     * Fields may arrive in any order, and a later value for the same index overwrites an earlier
     * one.
     */
    override fun deserialize(decoder: Decoder) : StageConfig = decoder.decodeStructure(descriptor) {
        var stage: String? = null
        var type: String? = null
        var issuingCountry: String? = null
        var title: String? = null
        var category: String? = null

        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> stage = decodeStringElement(descriptor, index)
                1 -> type = decodeStringElement(descriptor, index)
                2 -> issuingCountry = decodeStringElement(descriptor, index)
                3 -> title = decodeStringElement(descriptor, index)
                4 -> category = decodeStringElement(descriptor, index)
                CompositeDecoder.DECODE_DONE -> break
                else -> throw SerializationException("Unknown index $index")
            }
        }

        // Selfie stages get a fixed type; other stages default to manual country selection unless a passport is used
        when (stage) {
            "addSelfie" -> {
                // For addSelfie, any type or issuingCountry from the input is replaced: type
                // becomes onboarding_face and issuingCountry becomes SELECT.
                type = "onboarding_face"
                issuingCountry = "SELECT"
            }
            else -> {
                when (type){
                    "onboarding_passport" -> {
                        // A passport type always gets AUTO, overriding any country given in the
                        // input.
                        issuingCountry = "AUTO"
                    }
                    else -> {
                        // Other stages keep a country that was read and fall back to SELECT when
                        // none was. For example, addDocument with no type and no country yields
                        // type null and issuingCountry SELECT.
                        issuingCountry = issuingCountry ?: "SELECT"
                    }
                }
            }
        }

        // A missing stage element throws a SerializationException with the message stage.
        StageConfig(
            stage ?: throw SerializationException("stage"),
            type,
            issuingCountry,
            title,
            category
        )
    }

    override fun serialize(encoder: Encoder, value: StageConfig) = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.stage)
        // Only addDocument writes type and a country. SELECT and AUTO are omitted because, on
        // read, deserialize sets them again from the type.
        if (value.stage == "addDocument") {
            encodeStringElement(descriptor, 1, value.type!!)
            if (value.issuingCountry != null && value.issuingCountry != "SELECT" && value.issuingCountry != "AUTO"){
                encodeStringElement(descriptor, 2, value.issuingCountry!!)
            }
        }

        // Only addOtherTrustedDocument writes otdTitle, under the element name title, plus
        // category when it is present. Stages other than these two write only their stage name.
        if (value.stage == "addOtherTrustedDocument") {
            encodeStringElement(descriptor, 3, value.otdTitle!!)
            if (value.category != null){
                encodeStringElement(descriptor, 4, value.category!!)
            }
        }
    }
}
