/*
 * Appends a trailer to raw video bytes: a control marker, a fixed platform field, the video's
 * SHA-256 digest, and device build info as JSON. The same marker closes the trailer. Each helper
 * builds one segment.
 */
package com.lordabex.onboarding.utils

import android.os.Build
import com.google.gson.Gson
import java.security.MessageDigest

 /**
  * Segment sizes are a 48-byte marker, a 10-byte platform field, a 32-byte digest, variable-length
  * JSON and another 48-byte marker. Only the JSON length varies between devices.
  */
 fun getVideoData(video: ByteArray): ByteArray = video +
        control() +
        platform() +
        generateSHA256Hash(video) +
        getDeviceMetadata() +
        control()

 fun generateSHA256Hash(byteArray: ByteArray): ByteArray {
    val digest = MessageDigest.getInstance("SHA-256")
    return digest.digest(byteArray)
}

// "android" written into a fixed 10-byte, zero-padded field
fun platform(): ByteArray {
    val platform = ByteArray(10)
    val androidBytes = "android".toByteArray()
    androidBytes.copyInto(platform, 0, 0, minOf(androidBytes.size, 10))
    return platform
}

 fun control(): ByteArray {
    val control = "00BAB10C"
    val repeated = control.repeat(12)
    return hexStringToByteArray(repeated)
}

 /**
  * Expects an even-length hex string, and each pair of characters becomes one byte; for example,
  * "0C" gives 12.
  */
 fun hexStringToByteArray(hexString: String): ByteArray {
    val len = hexString.length
    val byteArray = ByteArray(len / 2)

    for (i in 0 until len step 2) {
        byteArray[i / 2] = ((Character.digit(hexString[i], 16) shl 4) + Character.digit(hexString[i + 1], 16)).toByte()
    }

    return byteArray
}

 fun getDeviceMetadata() : ByteArray {
    val metadata = hashMapOf(
        "PRODUCT" to Build.PRODUCT,
        "HARDWARE" to Build.HARDWARE,
        "FINGERPRINT" to Build.FINGERPRINT,
        "MODEL" to Build.MODEL,
        "MANUFACTURER" to Build.MANUFACTURER,
        "BRAND" to Build.BRAND
    )

    return Gson().toJson(metadata).toString().toByteArray()
}
