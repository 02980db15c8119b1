/*
 * Turns Base64 AES-CBC ciphertext back into text. It derives a 256-bit key from a fixed passphrase
 * and salt with PBKDF2 (HMAC-SHA1, 10000 iterations) and uses a fixed IV.
 */
package com.lordabex.onboarding.text

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object AesDecryptor {

    fun decrypt(strToDecrypt: String): String? {
        try {
            val ivByteArray = Base64.decode("bVQzNFNhRkQ1Njc4UUFaWA==", Base64.DEFAULT)
            val ivSpec = IvParameterSpec(ivByteArray)
            val skeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            val chars = "tK5UTui+DPh8lIlBxya5XVsmeDCoUl6vHhdIESMB6sQ=".toCharArray()
            val saltByteArray = Base64.decode("QWlGNHNhMTJTQWZ2bGhpV3U=", Base64.DEFAULT)
            // The key is derived again on every call, so each decrypt repeats all 10000
            // iterations.
            val spec = PBEKeySpec(chars, saltByteArray, 10000, 256)
            val tmp = skeyFactory.generateSecret(spec)
            val secretKey = SecretKeySpec(tmp.encoded, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
            return String(cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT)))
        } catch (e: Exception) {
            println("Error while decrypting: $e")
        }
        return null
    }
}
