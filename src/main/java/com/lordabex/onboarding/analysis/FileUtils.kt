package com.lordabex.onboarding.analysis

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/**
 * False when the file is missing as well as when deletion fails.
 */
fun deleteFile(filePath: String): Boolean{
    val file = File(filePath)

    return if(file.exists()){
        file.delete()
    }
    else{
        false
    }
}

fun readFileBytes(filePath: String): ByteArray? {
    val file = File(filePath)
    // Lengths above Int.MAX_VALUE overflow in toInt().
    val size = file.length().toInt()

    val bytes = ByteArray(size)

    try {
        val inputStream = BufferedInputStream(FileInputStream(file))

        // A single read may return fewer bytes than requested; the rest stay zero.
        inputStream.read(bytes, 0, bytes.size)
        inputStream.close()

        // On success the hashVideo result is returned; after an exception it is null, so the
        // caller reports the failure instead of sending the raw buffer.
        return hashVideo(bytes)
    }
    catch (e: FileNotFoundException) {
        e.printStackTrace()
    }
    catch (e: IOException) {
        e.printStackTrace()
    }

    return null
}
