/*
 * Reads and writes whole files and copies streams with okio. Every write path funnels into
 * copyStream, which takes ownership of both streams and closes them. Text is encoded and decoded
 * as UTF-8 on both sides, so writeText and readText round-trip.
 */
package com.weltatix.jike.core.util

import android.content.ContentResolver
import android.net.Uri
import com.weltatix.jike.core.log.logError
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

object FileUtil {

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            // Close failures are logged, not thrown, so this can run in finally blocks without
            // replacing an earlier error.
            closeable?.close()
        } catch (t: Throwable) {
            t.logError()
        }
    }

    @JvmStatic
    fun readBytes(path: String): ByteArray {
        // Loads the whole file into memory; a missing file throws.
        return File(path).source().buffer().use { it.readByteArray() }
    }

    @JvmStatic
    fun readText(file: File): String {
        val bytes = file.source().buffer().use { it.readByteArray() }
        return String(bytes)
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun writeBytes(bytes: ByteArray, file: File) {
        writeStreamToFile(ByteArrayInputStream(bytes), file)
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun copyUriToFile(resolver: ContentResolver, uri: Uri, file: File) {
        // A null stream from the resolver skips the copy and leaves the target file untouched.
        resolver.openInputStream(uri)?.let {
            writeStreamToFile(it, file)
        }
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun copyFile(srcFile: File, file: File) {
        writeStreamToFile(srcFile.inputStream(), file)
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun writeStreamToFile(inputStream: InputStream, file: File) {
        // outputStream() truncates an existing file, so its old contents are gone even if the copy
        // then fails.
        copyStream(inputStream, file.outputStream())
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun writeText(str: String, file: File) {
        copyStream(str.byteInputStream(), file.outputStream())
    }

    @JvmStatic
    fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        val bufferedSource = inputStream.source().buffer()
        val bufferedSink = outputStream.sink().buffer()
        try {
            // A failure is logged and rethrown, so callers can tell a partial copy from a
            // complete one; both streams are always closed.
            bufferedSource.readAll(bufferedSink)
            // Flushing inside try lets a write error reach the catch and be rethrown, rather than
            // be swallowed by closeQuietly during close.
            bufferedSink.flush()
        } catch (e: Exception) {
            e.logError()
            throw e
        } finally {
            closeQuietly(bufferedSource)
            closeQuietly(bufferedSink)
        }
    }
}
