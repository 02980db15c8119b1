/*
 * Holds an onboarding configuration, made of a list of stage settings and four optional fields,
 * and converts it to and from serialized form by hand through its companion serializer. The
 * descriptor fixes element indices 0 to 4. Deserialize maps each index to a field, in whatever
 * order the decoder reports them. Serialize writes stages on every call and writes the optional
 * fields only when they are non-null. Each stage in the list goes through StageConfig's own
 * serializer, and a round trip keeps absent optional fields null.
 */
package com.lordabex.onboarding

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The annotation routes serialization of this class to the companion object below.
 */
@Serializable(OnboardingConfigSerialized.Companion::class)
class OnboardingConfigSerialized(
    val stages: ArrayList<StageConfig>,
    var componentName: String? = null,
    var componentVersion: String? = null,
    var askForPermission: Boolean? = null,
    var forceStagesOrder: Boolean? = null
) {
    @Serializer(forClass = OnboardingConfigSerialized::class)
    companion object : KSerializer<OnboardingConfigSerialized> {
        /**
         * Element order here defines the indices 0 to 4 that both deserialize and serialize use,
         * so adding or reordering elements needs matching changes in both methods.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("OnboardingConfigSerialized") {
            element<List<StageConfig>>("stages")
            element<String>("componentName", isOptional = true)
            element<String>("componentVersion", isOptional = true)
            element<Boolean>("askForPermission", isOptional = true)
            element<Boolean>("forceStagesOrder", isOptional = true)
        }

        override fun deserialize(decoder: Decoder): OnboardingConfigSerialized {
            val composite = decoder.beginStructure(descriptor)
            // Starts empty, so input with no stages element yields a configuration with no stages
            // rather than an error.
            var stages: List<StageConfig> = emptyList()
            var componentName: String? = null
            var componentVersion: String? = null
            var askForPermission: Boolean? = null
            var forceStagesOrder: Boolean? = null

            // Loops until the decoder reports DECODE_DONE; any index outside 0 to 4 throws a
            // SerializationException.
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> stages = composite.decodeSerializableElement(
                        descriptor,
                        index,
                        ListSerializer(StageConfig.serializer())
                    )
                    1 -> componentName = composite.decodeStringElement(descriptor, index)
                    2 -> componentVersion = composite.decodeStringElement(descriptor, index)
                    3 -> askForPermission = composite.decodeBooleanElement(descriptor, index)
                    4 -> forceStagesOrder = composite.decodeBooleanElement(descriptor, index)
                    else -> throw SerializationException("Unknown index $index")
                }
            }
            composite.endStructure(descriptor)

            // The stages are copied into a new ArrayList because the field is declared as
            // ArrayList while the list serializer returns a List.
            return OnboardingConfigSerialized(
                ArrayList(stages),
                componentName,
                componentVersion,
                askForPermission,
                forceStagesOrder
            )
        }

        override fun serialize(encoder: Encoder, value: OnboardingConfigSerialized) {
            val composite = encoder.beginStructure(descriptor)
            // Stages are written on every call, even when the list is empty.
            composite.encodeSerializableElement(descriptor, 0, ListSerializer(StageConfig.serializer()), value.stages)
            // Optional fields are only written when set
            if (value.componentName != null) {
                composite.encodeStringElement(descriptor, 1, value.componentName!!)
            }
            if (value.componentVersion != null) {
                composite.encodeStringElement(descriptor, 2, value.componentVersion!!)
            }
            if (value.askForPermission != null) {
                composite.encodeBooleanElement(descriptor, 3, value.askForPermission!!)
            }
            if (value.forceStagesOrder != null) {
                composite.encodeBooleanElement(descriptor, 4, value.forceStagesOrder!!)
            }
            composite.endStructure(descriptor)
        }
    }
}
