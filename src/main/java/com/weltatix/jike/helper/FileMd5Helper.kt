/*
 * Computes a file's or stream's MD5 as 32-digit hex and compares it with an expected value,
 * ignoring case. verifyMd5 returns false for a missing file, an empty expected value or a failed
 * hash.
 */
package com.weltatix.jike.helper

import com.weltatix.jike.core.log.Logger
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest

object FileMd5Helper {

    @JvmStatic
    fun verifyMd5(srcMd5: String, file: File): Boolean {
        if (!file.exists()) {
            Logger.d("file not exists")
            return false
        }

        if (srcMd5.isEmpty()) {
            Logger.d("srcMd5 or file is empty")
            return false
        }

        val dstMd5 = computeFileMd5(file)
        if (dstMd5.isEmpty()) {
            Logger.d("dstMd5 is empty")
            return false
        }

        Logger.log("srcMd5: %s", srcMd5)
        Logger.log("dstMd5: %s", dstMd5)

        return dstMd5.equals(srcMd5, true)
    }

    fun computeFileMd5(file: File): String {
        // Open or read errors are logged and return "", which verifyMd5 treats as a mismatch.
        return try {
            FileInputStream(file).use {
                computeStreamMd5(it)
            }
        } catch (e: Exception) {
            Logger.error(e)
            ""
        }
    }

    fun computeStreamMd5(inputStream: InputStream): String {
        // falls back to the unpadded hex if padding fails
        var digestHex = ""
        return try {
            val digest: MessageDigest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(8192)
            var len = inputStream.read(buffer)
            // Reading stops once read returns no bytes.
            while (len > 0) {
                digest.update(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            // BigInteger(1, …) treats the digest as positive but drops leading zero bytes. %32s
            // pads with spaces that become zeros, so 30 hex digits gain two leading zeros.
            digestHex = BigInteger(1, digest.digest()).toString(16)
            "%32s".format(digestHex).replace(' ', '0')
        } catch (e: Exception) {
            Logger.error(e)
            digestHex
        }
    }
}
