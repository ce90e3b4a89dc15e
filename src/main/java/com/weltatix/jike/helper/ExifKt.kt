/*
 * Reads and writes EXIF attributes by enumerating ExifInterface's TAG_ constants through
 * reflection, and turns a few camera tags into a text summary.
 */
package com.weltatix.jike.helper

import androidx.exifinterface.media.ExifInterface
import com.weltatix.jike.core.log.Logger
import org.joor.Reflect
import java.io.FileNotFoundException
import kotlin.math.roundToInt

/**
 * filter receives the field name, such as "TAG_MAKE", not the tag string. Tags without a value are
 * dropped, and any reflection error is logged and gives an empty list.
 */
fun ExifInterface.listTags(filter: (String) -> Boolean = { true }): List<Pair<String, String>> {
    return try {
        Reflect.onClass(ExifInterface::class.java)
            .fields()
            .filter { it.key.startsWith("TAG_") }
            .filter { filter(it.key) }
            .mapNotNull { it.value.get<Any>() as? String }
            .map { it to getAttribute(it) }
            .filter { it.second != null }
            .map { it.first to it.second!! }
    } catch (e: Exception) {
        Logger.get().error(e)
        emptyList()
    }
}

@Throws(FileNotFoundException::class)
fun ExifInterface.writeTags(tags: List<Pair<String, String>>) {
    tags.forEach { setAttribute(it.first, it.second) }
    // setAttribute changes only the in-memory values; saveAttributes writes them back to the file.
    saveAttributes()
}

fun ExifInterface.getSummary() = listTags()
    .map {
        when (it.first) {
            ExifInterface.TAG_MAKE -> "制造商: ${it.second}"
            ExifInterface.TAG_MODEL -> "相机: ${it.second}"
            ExifInterface.TAG_ISO_SPEED -> "ISO: ${it.second}"
            ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM -> "等效35焦距: ${it.second}"
            ExifInterface.TAG_F_NUMBER -> "光圈: 𝑓/${it.second}"
            // Exposure time is in seconds, so 0.004 gives 1/0.004 = 250, shown as "1/250". An
            // unparsable value becomes -1.0 and prints 1/-1.
            ExifInterface.TAG_EXPOSURE_TIME -> "快门: 1/${(1 / (it.second.toDoubleOrNull() ?: -1.0)).roundToInt()}"
            else -> ""
        }
    }
    .filter(String::isNotEmpty)
    .joinToString("\n\n")
    .ifEmpty { "没有信息" }
