/*
 * Converts JSON objects to and from Maps, passing keys and values through Moshi adapters that are
 * resolved once per key type and value type. Reading builds an insertion-ordered LinkedHashMap.
 * Each name becomes a key through promoteNameToValue, so non-string key types can parse it, and
 * writing does the reverse with promoteValueToName. The companion factory hands out this adapter,
 * wrapped with nullSafe, only for unannotated types whose raw class is exactly Map. Sitting in
 * Moshi's package gives the class access to those package-private promote calls.
 */
package com.squareup.moshi

import java.lang.reflect.Type
import unnamed.LogPriority
import unnamed.Logging

/**
 * A JSON adapter for maps that tolerates duplicate keys: when reading, the last value wins;
 * when writing, later duplicates are skipped. Duplicates are logged instead of failing.
 */
public class CustomMapJsonAdapter(
    moshi: Moshi,
    keyType: Type,
    valueType: Type,
) : JsonAdapter<Map<Any, Any?>>() {

    private val keyAdapter = moshi.adapter<Any>(keyType)
    private val valueAdapter = moshi.adapter<Any>(valueType)

    override fun fromJson(reader: JsonReader): Map<Any, Any?>? {
        val result = LinkedHashMap<Any, Any?>()
        reader.beginObject()
        while (reader.hasNext()) {
            reader.promoteNameToValue()
            @Suppress("UNCHECKED_CAST")
            val name = keyAdapter.fromJson(reader) as Any?
            if (name == null) {
                reader.skipValue()
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val value = valueAdapter.fromJson(reader) as Any?
            val replaced = result.put(name, value)
            if (replaced != null) {
                val error = JsonDataException(
                    "Map key '$name' has multiple values at path ${reader.path}: $replaced and $value"
                )
                if (Logging.validator.isLoggable(LogPriority.ERROR, "CustomMapJsonAdapter")) {
                    Logging.logger.log(
                        LogPriority.ERROR,
                        "CustomMapJsonAdapter",
                        "[fromJson] failed: $error",
                        error
                    )
                }
            }
        }
        reader.endObject()
        return result
    }

    @Suppress("SENSELESS_COMPARISON")
    public fun writeMap(writer: JsonWriter, map: Map<Any, Any?>?) {
        if (map == null) return
        // Holds the keys already written in this call, compared by equals and hashCode.
        val set = HashSet<Any>()
        writer.beginObject()
        for ((key, value) in map.entries) {
            // A null key aborts the whole write with an exception instead of being skipped like a
            // duplicate.
            if (key == null) throw JsonDataException("Map key is null at ${writer.path}")
            if (set.contains(key)) {
                val error = JsonDataException(
                    "Map key '$key' has multiple values at path ${writer.path};\nmap: $map"
                )
                if (Logging.validator.isLoggable(LogPriority.ERROR, "CustomMapJsonAdapter")) {
                    Logging.logger.log(
                        LogPriority.ERROR,
                        "CustomMapJsonAdapter",
                        "[toJson] failed: $error",
                        error
                    )
                }
                continue
            }

            writer.promoteValueToName()
            keyAdapter.toJson(writer, key)
            valueAdapter.toJson(writer, value)
            set.add(key)
        }
        writer.endObject()
    }

    override fun toJson(writer: JsonWriter, value: Map<Any, Any?>?) {
        writeMap(writer, value)
    }

    override fun toString() = "CustomMapJsonAdapter($keyAdapter=$valueAdapter)"

    public companion object {
        public val factory: Factory = Factory { type, annotations, moshi ->
            createAdapter(type, annotations, moshi)
        }

        private fun createAdapter(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            // Returning null lets Moshi try the next factory; subtypes such as HashMap have a
            // different raw type and are not matched here.
            if (annotations.isNotEmpty()) return null
            val rawType = type.rawType
            if (rawType != Map::class.java) return null
            val keyAndValue = Types.mapKeyAndValueTypes(type, rawType) ?: return null
            return CustomMapJsonAdapter(moshi, keyAndValue[0], keyAndValue[1]).nullSafe()
        }
    }
}
