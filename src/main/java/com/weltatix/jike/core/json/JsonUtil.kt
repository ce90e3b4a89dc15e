/*
 * Builds one shared Gson with custom adapters for primitive and boxed numbers, booleans, String
 * and DateTime, and wraps its parse and print calls. configure should run before any conversion.
 * Otherwise the first call builds a default instance and logs an IllegalStateException. The parse
 * methods trim the input, drop a leading byte-order mark and turn exceptions into a logged null,
 * so callers must handle null. listFromJson is the exception to this.
 */
package com.weltatix.jike.core.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.FileUtil
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.lang.reflect.Type
import java.util.LinkedList

object JsonUtil {
    /**
     * Stays null until configure or the first gson() call. Each configure call replaces it
     * entirely.
     */
    private var gson: Gson? = null

    @JvmStatic
    fun configure(gsonBuilder: GsonBuilder, version: Double) {
        // setVersion makes Gson honour @Since and @Until annotations against the given version.
        gson = registerAdapters(gsonBuilder).setVersion(version).create()
    }

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? {
        try {
            // The cast to T is unchecked. Any parse or mapping error is logged and comes back as
            // null.
            return gson().fromJson<T>(clean(json), type)
        } catch (e: Exception) {
            Logger.logException(e)
            return null
        }
    }

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        try {
            return gson().fromJson(clean(json), clazz)
        } catch (e: Exception) {
            Logger.logException(e)
            return null
        }
    }

    private fun <T> fromJsonElement(element: JsonElement, clazz: Class<T>): T? {
        try {
            return gson().fromJson(element, clazz)
        } catch (e: Exception) {
            Logger.logException(e)
            return null
        }
    }

    @JvmStatic
    fun <T> fromReader(reader: Reader, clazz: Class<T>): T? {
        try {
            return gson().fromJson(reader, clazz)
        } catch (e: Exception) {
            Logger.logException(e)
            return null
        } finally {
            // The reader is closed whether or not parsing succeeded, including streams passed in
            // through fromStream and fromBytes.
            FileUtil.closeQuietly(reader)
        }
    }

    @JvmStatic
    fun <T> fromStream(inputStream: InputStream, clazz: Class<T>): T? {
        return fromReader(InputStreamReader(inputStream), clazz)
    }

    @JvmStatic
    fun <T> fromBytes(src: ByteArray, clazz: Class<T>): T? {
        return fromStream(ByteArrayInputStream(src), clazz)
    }

    @JvmStatic
    fun <T> listFromJson(jsonStr: String?, cls: Class<T>): List<T> {
        val list = LinkedList<T>()
        // Unlike the other parse methods, this one does not catch errors. Malformed text, or a top
        // level that is not an array, throws here.
        val jsonArray = JsonParser().parse(clean(jsonStr)).asJsonArray
        for (e in jsonArray) {
            // Elements that fail to map are logged and skipped, so the list can be shorter than
            // the array.
            val o = fromJsonElement(e, cls)
            if (o != null) {
                list.add(o)
            }
        }
        return list
    }

    @JvmStatic
    fun <T> convert(o: Any?, cls: Class<T>): T? {
        // Round-trips through JSON text, so only fields that Gson serialises carry over. A failed
        // mapping gives null.
        return fromJson(JsonUtil.toJson(o), cls)
    }

    @JvmStatic
    fun toJson(o: Any?): String {
        return gson().toJson(o).trim()
    }

    @JvmStatic
    fun toPrettyJson(o: Any?): String {
        // A String argument is parsed as JSON text first so it prints as structure, not as a
        // quoted string.
        return GsonBuilder().setPrettyPrinting().create().toJson(if (o is String) JsonParser().parse(o) else o)
    }

    private fun clean(s: String?): String {
        // Null becomes empty text, and a leading U+FEFF byte-order mark is removed before Gson
        // reads the input.
        return (s ?: "").trim().removePrefix("\uFEFF")
    }

    private fun gson(): Gson {
        if (gson == null) {
            // Reached only if configure was never called. The exception is logged, not thrown, to
            // mark the fallback.
            Logger.logException(IllegalStateException("default gson init"))
            gson = registerAdapters(GsonBuilder()).create()
        }
        return gson!!
    }

    private fun registerAdapters(gsonBuilder: GsonBuilder): GsonBuilder {
        // Each adapter is registered for both the primitive and the boxed class, because Gson keys
        // adapters by exact type and treats int and Integer separately.
        gsonBuilder.registerTypeAdapter(Int::class.javaPrimitiveType!!, IntAdapter())
        gsonBuilder.registerTypeAdapter(Int::class.javaObjectType, IntAdapter())
        gsonBuilder.registerTypeAdapter(Long::class.javaPrimitiveType!!, LongAdapter())
        gsonBuilder.registerTypeAdapter(Long::class.javaObjectType, LongAdapter())
        gsonBuilder.registerTypeAdapter(Float::class.javaPrimitiveType!!, FloatAdapter())
        gsonBuilder.registerTypeAdapter(Float::class.javaObjectType, FloatAdapter())
        gsonBuilder.registerTypeAdapter(Double::class.javaPrimitiveType!!, DoubleAdapter())
        gsonBuilder.registerTypeAdapter(Double::class.javaObjectType, DoubleAdapter())
        gsonBuilder.registerTypeAdapter(Boolean::class.javaPrimitiveType!!, BooleanAdapter())
        gsonBuilder.registerTypeAdapter(Boolean::class.javaObjectType, BooleanAdapter())
        gsonBuilder.registerTypeAdapter(String::class.java, StringAdapter())

        gsonBuilder.registerTypeAdapter(DateTime::class.java, ModelAdapter())
        return gsonBuilder
    }
}
