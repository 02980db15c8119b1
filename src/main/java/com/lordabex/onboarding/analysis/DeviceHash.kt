/*
 * Builds a byte payload for a captured video by joining the raw video, a fixed key, a fixed salt,
 * the video's SHA-256 digest, JSON device fields and the key again. Each helper makes one segment.
 */
package com.lordabex.onboarding.analysis

import android.os.Build
import com.google.gson.Gson
import java.security.MessageDigest

fun defaultKey() =
    hexToBytes("00BAB10C".padEnd(12))

fun sha256(byteArray: ByteArray) =
    MessageDigest.getInstance("SHA-256").digest(byteArray)

fun deviceInfoBytes() =
    HashMap<String, String>().apply {
        put("PRODUCT", Build.PRODUCT)
        put("HARDWARE", Build.HARDWARE)
        put("FINGERPRINT", Build.FINGERPRINT)
        put("MODEL", Build.MODEL)
        put("MANUFACTURER", Build.MANUFACTURER)
        put("BRAND", Build.BRAND)
    }.let {
        Gson().toJsonTree(it).toString().toByteArray()
    }

// Appends key, salt, video digest and device info to the video bytes
internal fun hashVideo(video: ByteArray): ByteArray =
    video +
            defaultKey() +
            androidSalt() +
            sha256(video) +
            deviceInfoBytes() +
            defaultKey()

/**
 * Reads two hex digits per byte, high nibble first: "1F" gives (1 shl 4) + 15 = 31. An odd length
 * overruns the i + 1 index.
 */
fun hexToBytes(hexString: String): ByteArray {
    val byteArray = ByteArray(hexString.length / 2)

    for (i in hexString.indices step 2) {
        val high = Character.digit(hexString[i], 16)
        val low = Character.digit(hexString[i + 1], 16)

        var value = (high shl 4) + low
        byteArray[i / 2] = value.toByte()
    }

    return byteArray
}

/**
 * Always 10 bytes: the seven bytes of "android" followed by three zero bytes.
 */
fun androidSalt(): ByteArray = ByteArray(10).also {
    val bytes = "android".toByteArray()
    bytes.copyInto(
        it,
        0,
        0,
        minOf(bytes.size, 10)
    )
}
