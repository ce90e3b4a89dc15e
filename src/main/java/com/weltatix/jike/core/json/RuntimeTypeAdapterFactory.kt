package com.weltatix.jike.core.json

import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Adapts values whose runtime type may differ from their declaration type. This
 * is necessary when a field's type is not the same type that GSON should create
 * when deserializing that field. For example, consider these types:
 *
 * ```java
 * abstract class Shape {
 * int x;
 * int y;
 * }
 * class Circle extends Shape {
 * int radius;
 * }
 * class Rectangle extends Shape {
 * int width;
 * int height;
 * }
 * class Diamond extends Shape {
 * int width;
 * int height;
 * }
 * class Drawing {
 * Shape bottomShape;
 * Shape topShape;
 * }
 * ```
 *
 *
 * Without additional type information, the serialized JSON is ambiguous. Is the
 * bottom shape in this drawing a rectangle or a diamond?
 * ```json
 * {
 * "bottomShape": {
 * "width": 10,
 * "height": 5,
 * "x": 0,
 * "y": 0
 * },
 * "topShape": {
 * "radius": 2,
 * "x": 4,
 * "y": 1
 * }
 * }
 * ```
 * This class addresses this problem by adding type information to the
 * serialized JSON and honoring that type information when the JSON is
 * deserialized:
 * ```json
 * {
 * "bottomShape": {
 * "type": "Diamond",
 * "width": 10,
 * "height": 5,
 * "x": 0,
 * "y": 0
 * },
 * "topShape": {
 * "type": "Circle",
 * "radius": 2,
 * "x": 4,
 * "y": 1
 * }
 * }
 * ```
 *
 *
 * Both the type field name (`"type"`) and the type labels (`"Rectangle"`) are configurable.
 *
 * <h3>Registering Types</h3>
 * Create a `RuntimeTypeAdapterFactory` by passing the base type and type field
 * name to the [.newFactory] method.
 * Next register all of your subtypes. Every subtype must be explicitly
 * registered.
 * ```java
 * shapeAdapterFactory.registerSubtype(Rectangle.class, "Rectangle");
 * shapeAdapterFactory.registerSubtype(Circle.class, "Circle");
 * shapeAdapterFactory.registerSubtype(Diamond.class, "Diamond");
 * ```
 * Finally, register the type adapter factory in your application's GSON builder:
 *
 * ```java
 * Gson gson = new GsonBuilder()
 * .registerTypeAdapterFactory(shapeAdapterFactory)
 * .create();
 * ```
 * Like `GsonBuilder`, this API supports chaining.
 */

class RuntimeTypeAdapterFactory<T> private constructor(
        private val baseType: Class<*>,
        private val typeFieldName: String,
        private var fallbackTypeFieldName: String?
) : TypeAdapterFactory {
    /**
     * Field holding a single object or an array whose first element carries the second label.
     */
    private var nestSubTypeField: String? = null
    /**
     * first is the object that holds the second label, second is that label's field name; an empty
     * first means the field sits on the outer object.
     */
    private var secondSubTypePair: Pair<String, String>? = null

    private val nestedLabels = HashSet<String>()

    private val labelToType = LinkedHashMap<String, Class<*>>()
    private val typeToLabel = LinkedHashMap<Class<*>, String>()

    private val nestedLabelToLabel = LinkedHashMap<String, String>()
    private val nestedLabelToType = LinkedHashMap<String, Class<*>>()
    private val typeToNestedLabel = LinkedHashMap<Class<*>, String>()

    fun nestSubType(secondSubTypePair: Pair<String, String>, nestSubType: String?): RuntimeTypeAdapterFactory<T> {
        this.secondSubTypePair = secondSubTypePair
        nestSubTypeField = nestSubType
        return this
    }

    fun registerSubtype(type: Class<out T>, label: String): RuntimeTypeAdapterFactory<T> {
        if (typeToLabel.containsKey(type) || labelToType.containsKey(label)) {
            throw IllegalArgumentException("types and labels must be unique")
        }
        labelToType[label] = type
        typeToLabel[type] = label
        return this
    }

    fun registerSecondLevelSubtype(type: Class<out T>, label: String, secondLabel: String): RuntimeTypeAdapterFactory<T> {
        // Labels are joined without a separator, so "AB"+"C" and "A"+"BC" give the same key and
        // collide.
        val nestedLabel = joinLabels(label, secondLabel)
        if (secondSubTypePair == null) {
            throw IllegalStateException("secondSubTypePair should be initialized first")
        }
        // Rejects a type registered twice at this level or a joined label already in use.
        if (typeToNestedLabel.containsKey(type) || nestedLabelToType.containsKey(nestedLabel) || nestedLabelToLabel.containsKey(nestedLabel)) {
            throw IllegalArgumentException("types, labels and second labels must be unique")
        }
        nestedLabelToLabel[nestedLabel] = label
        nestedLabelToType[nestedLabel] = type
        typeToNestedLabel[type] = nestedLabel
        return this
    }

    /**
     * 之所以需要这个方法的原因在于，接口有可能的两种实现的json结构是：
     *  { typeField: "BasicMessage", secondTypeField: "100", subType: { ... }}
     *  { typeField: "BasicMessage", subType: [{ typeField: "100", ... }]
     *
     *  0. 该接口有三个实现: A、 B和 C
     *  1. 并且没有使用新版接口的值都是以数组形式内嵌给业务类，通过 nestSubType () 指定的 nestSubTypeField 则可以 "subType" : {...}单个的形式内嵌
     *  2. B 和 C 的 json 结构是 {"type":"BasicMessage","messageType": "100", ... }
     *  3. A 的 json 结构是 {"type": "A_TYPE", ... }
     *  4. 没有使用新版接口的三个结构都是成对出现的，即 d1 { "type":"BasicMessage", "messageType": "100"...}对应 d2 {"type":"BasicMessage","messageType": "100",..}
     *  5. d1=>B' ; d2=>B"
     */
    fun registerNestedSubtype(type: Class<out T>, label: String, secondLabel: String): RuntimeTypeAdapterFactory<T> {
        if (nestSubTypeField == null) {
            throw IllegalStateException("nestSubType should be initialized first")
        }
        // 属于 nestedLabels 的 label，其第二层类型从 nestSubTypeField 字段中读取
        nestedLabels.add(label)
        return registerSecondLevelSubtype(type, label, secondLabel)
    }

    override fun <R> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        // Only the exact base type is handled; its subtypes get null so Gson uses their own
        // adapters.
        if (type.rawType != baseType) {
            return null
        }

        val labelToDelegate = LinkedHashMap<String, TypeAdapter<Any?>>()
        val typeToDelegate = LinkedHashMap<Class<*>, TypeAdapter<Any?>>()
        // Delegates are fetched skipping this factory, so subtypes do not loop back into this
        // adapter.
        labelToType.forEach { (key, value) ->
            @Suppress("UNCHECKED_CAST")
            val delegate = gson.getDelegateAdapter(this, TypeToken.get(value)) as TypeAdapter<Any?>
            labelToDelegate[key] = delegate
            typeToDelegate[value] = delegate
        }

        val nestedLabelToDelegate = LinkedHashMap<String, TypeAdapter<Any?>>()
        val nestedTypeToDelegate = LinkedHashMap<Class<*>, TypeAdapter<Any?>>()
        nestedLabelToType.forEach { (key, value) ->
            @Suppress("UNCHECKED_CAST")
            val delegate = gson.getDelegateAdapter(this, TypeToken.get(value)) as TypeAdapter<Any?>
            nestedLabelToDelegate[key] = delegate
            nestedTypeToDelegate[value] = delegate
        }


        return object : TypeAdapter<R>() {
            override fun write(out: JsonWriter, value: R?) {
                @Suppress("UNCHECKED_CAST")
                value as Any
                val valueClass = value.javaClass
                val label = typeToLabel[valueClass]
                // A class with no first-level label, or a label equal to a nested registration's
                // label, is written through the nested delegate.
                val isNested = null == label || nestedLabelToLabel.values.any { item -> item == label }
                val delegate = when {
                    isNested && secondSubTypePair != null -> nestedTypeToDelegate[valueClass]
                    else -> typeToDelegate[valueClass]
                } ?: throw JsonParseException("cannot serialize ${valueClass.name}; did you forget to register a subtype?")

                @Suppress("UNCHECKED_CAST")
                val jsonObject = delegate.toJsonTree(value).asJsonObject
                // The delegate output is written as is; no type field is added.
                Streams.write(jsonObject, out)
            }

            override fun read(reader: JsonReader): R {
                val jsonElement = Streams.parse(reader)
                // The fallback field wins when present; a missing one falls through to
                // typeFieldName.
                val labelJsonElement = fallbackTypeFieldName?.let { jsonElement.asJsonObject[it] } ?: jsonElement.asJsonObject[typeFieldName]

                // label is typeFieldName
                var label = if (labelJsonElement == null || labelJsonElement == JsonNull.INSTANCE)
                    ""
                else
                    labelJsonElement.asString
                val delegate = when {
                    // label-second label     use secondSubTypePair
                    nestedLabelToLabel.containsValue(label) && secondSubTypePair != null -> {

                        val typeLabelOf: (jo: JsonObject) -> String = { it[typeFieldName].asString }
                        val secondLabel = when {
                            // Second label is taken from the nested object, or from the first
                            // array element.
                            label in nestedLabels -> {
                                val secondJsonElement = jsonElement.asJsonObject[nestSubTypeField]
                                when {
                                    secondJsonElement.isJsonObject -> {
                                        typeLabelOf(secondJsonElement.asJsonObject)
                                    }
                                    secondJsonElement.isJsonArray -> {
                                        // use 0 ??
                                        typeLabelOf(secondJsonElement.asJsonArray[0].asJsonObject)
                                    }
                                    else -> {
                                        throw IllegalStateException("nest sub type element is wrong")
                                    }
                                }
                            }
                            // An empty first name means the second label is read from the outer
                            // object.
                            secondSubTypePair!!.first.isEmpty() -> {
                                jsonElement.asJsonObject[secondSubTypePair!!.second].asString
                            }
                            else -> {
                                jsonElement.asJsonObject[secondSubTypePair!!.first].asJsonObject[secondSubTypePair!!.second].asString
                            }
                        }

                        // Lookup by joined key, e.g. label "BasicMessage" and second "100" give
                        // "BasicMessage100".
                        nestedLabelToDelegate[joinLabels(label, secondLabel)]
                    }
                    else -> {
                        labelToDelegate[label]
                    }
                } ?: run {
                    label = ""
                    labelToDelegate[label]
                } ?: throw JsonParseException("cannot deserialize $baseType subtype named $label; did you forget to register a subtype?")

                // 这里处理成功才会赋值给delegate
                @Suppress("UNCHECKED_CAST")
                return delegate!!.fromJsonTree(jsonElement) as R
            }
        }.nullSafe()

    }

    private fun joinLabels(label: String, secondLabel: String): String {
        return label + secondLabel
    }

    companion object {

        /**
         * Creates a new runtime type adapter for `baseType` using `typeFieldName` as the type field name. Type field names are case
         * sensitive. When `fallbackTypeFieldName` is given, it is looked up first and `typeFieldName` is used if it is missing.
         */
        fun <T> newFactory(baseType: Class<T>, typeFieldName: String, fallbackTypeFieldName: String? = null): RuntimeTypeAdapterFactory<T> {
            return RuntimeTypeAdapterFactory(baseType, typeFieldName, fallbackTypeFieldName)
        }


    }
}
