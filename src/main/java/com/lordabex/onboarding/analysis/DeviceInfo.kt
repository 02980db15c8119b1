/*
 * Builds a user-agent style string from the device's build properties. getUserAgent combines a
 * trimmed app version, the OS name, the SDK level with its release string, and a device name made
 * from the manufacturer and model. Every helper is a stateless companion function that reads
 * android.os.Build.
 */
package com.lordabex.onboarding.analysis

import android.os.Build
import java.util.Locale

internal class DeviceInfo{

    companion object{
        /**
         * Only the first character is uppercased and the rest is left as is; a null or empty input
         * gives "".
         */
        private fun capitalize(s: String?): String{
            if (s.isNullOrEmpty()) {
                return ""
            }

            val first = s[0]

            return if (Character.isUpperCase(first)) {
                s
            } else {
                Character.toUpperCase(first).toString() + s.substring(1)
            }
        }

        fun getDeviceName(): String{
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL

            // The manufacturer is prefixed only when the model does not already contain it,
            // ignoring case: manufacturer "acme" with model "X1" gives "Acme X1", while model
            // "Acme X1" stays "Acme X1".
            return if (model.lowercase(Locale.ENGLISH).contains(manufacturer.lowercase(Locale.ENGLISH))) capitalize(model) else capitalize(manufacturer) + " " + model
        }

        fun getOsName(): String{
            return "Android"
        }

        fun getOsVersion(): String{
            val codename: String = Build.VERSION.RELEASE
            val sdk = Build.VERSION.SDK_INT

            return "$sdk ($codename)"
        }

        fun getUserAgent(appName: String?, version: String?): String{
            val osName = getOsName()
            val osVersion = getOsVersion()
            val deviceName = getDeviceName()
            var cleanedVersion = version

            if(cleanedVersion != null){
                // Every "v" is removed, not only a leading one.
                if(cleanedVersion.contains("v")){
                    cleanedVersion = cleanedVersion.replace("v", "")
                }

                // Using > 0 means a dash at position 0 does not cut the string, so "v1.2.3-beta"
                // becomes "1.2.3".
                if(cleanedVersion.indexOf("-") > 0){
                    cleanedVersion = cleanedVersion.split("-")[0]
                }
                else if(cleanedVersion.filter { it == '.' }.length > 2){
                    cleanedVersion = cleanedVersion.split(".").take(3).joinToString(".")
                }
            }

            return "$appName/$cleanedVersion ($osName; $osVersion) $deviceName"
        }
    }
}
