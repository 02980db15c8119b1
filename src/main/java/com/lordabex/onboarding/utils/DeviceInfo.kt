/*
 * Reads Android's Build fields to describe the OS and device, and joins them into a User Agent
 * string. Each property is computed on every access, and getUserAgent() combines platform,
 * platformVersion and deviceModel with a trimmed SDK version.
 */
package com.lordabex.onboarding.utils

import android.os.Build
import java.util.Locale

class DeviceInfo {
    companion object {
        /**
         * Platform name (always `Android`)
         */
        val platform: String get() = "Android"

        /**
         * Android version code and name
         * e.g. "28 (9.0.0)"
         */
        val platformVersion: String
            get() {
                val versionName = Build.VERSION.RELEASE
                val versionCode = Build.VERSION.SDK_INT
                return "$versionCode ($versionName)"
            }

        /**
         * Model name with manufacturer name
         * e.g. "Samsung M32 5G"
         */
        val deviceModel: String
            get() {
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                // The manufacturer is dropped when the model already begins with it, ignoring
                // case: "samsung" with "SM-J330F" gives "Samsung SM-J330F", while "google" with
                // "google Pixel" gives "Google Pixel".
                return if (model.lowercase(Locale.ENGLISH).startsWith(manufacturer.lowercase(Locale.ENGLISH)))
                    capitalize(model)
                else
                    capitalize(manufacturer) + " " + model
            }

        /**
         * Android SDK Version
         */
        val SDKVersion: Int get() = Build.VERSION.SDK_INT

        /**
         * Uppercases only the first character and leaves the rest as is; null or empty input gives
         * an empty string.
         */
        private fun capitalize(input: String?): String {
            if (input.isNullOrEmpty())
                return ""

            var s = input
            val first = s!![0]
            if (!Character.isUpperCase(first))
                s = Character.toUpperCase(first).toString() + s.substring(1)
            return s
        }

        /**
         * Returns the User Agent with the following format:
         * <SdkName>/<SdkVersion> (<platform>; <PlatformVersion>) <DeviceModel>
         */
        fun getUserAgent(sdkName: String?, sdkVersion: String?): String {
            val platform = platform
            val platformVersion = platformVersion
            val deviceModel = deviceModel
            val sdkVersionSemanticStr: String? = if (sdkVersion?.startsWith("v") == true) {
                sdkVersion.replaceFirst("v","")
            } else {
                sdkVersion
            }
            var sdkVersionStr = sdkVersionSemanticStr
            if (sdkVersionStr != null) {
                if (sdkVersionStr.indexOf("-") > 0) sdkVersionStr =
                    sdkVersionStr.split("-")[0] else if (sdkVersionStr.filter { "." == it.toString() }.length > 2) sdkVersionStr =
                    sdkVersionStr.split(".")
                    .take(3).joinToString(
                    "."
                )
            }
            return "$sdkName/$sdkVersionStr ($platform; $platformVersion) $deviceModel"
        }
    }
}
