// Part of the stand-in for the Stream Chat SDK (not served): the JSON form in which RemoteChatBackend
// and the stand-in server (stubs/server, Chats.kt) exchange calls, models and events. Dates travel as
// epoch millis; filters, sorters and events carry their class name, so either side rebuilds the same type.
package io.getstream.chat.android.client

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.getstream.chat.android.client.events.ChatEvent
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.querysort.QuerySorter
import java.lang.reflect.Type
import java.util.Date

object ChatWire {
    private val tagged = listOf(FilterObject::class.java, ChatEvent::class.java, QuerySorter::class.java)

    private object DateAdapter : TypeAdapter<Date>() {
        override fun write(out: JsonWriter, value: Date?) {
            if (value == null) out.nullValue() else out.value(value.time)
        }

        override fun read(input: JsonReader): Date? {
            if (input.peek() == JsonToken.NULL) {
                input.nextNull()
                return null
            }
            return Date(input.nextLong())
        }
    }

    private object FileAdapter : TypeAdapter<java.io.File>() {
        override fun write(out: JsonWriter, value: java.io.File?) {
            if (value == null) out.nullValue() else out.value(value.path)
        }

        override fun read(input: JsonReader): java.io.File? {
            if (input.peek() == JsonToken.NULL) {
                input.nextNull()
                return null
            }
            return java.io.File(input.nextString())
        }
    }

    /** Values of the tagged base types go out as {"@": class name, "v": fields}. */
    private object Tagged : TypeAdapterFactory {
        override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            if (tagged.none { it.isAssignableFrom(type.rawType) }) return null
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T?) {
                    if (value == null) {
                        out.nullValue()
                        return
                    }
                    @Suppress("UNCHECKED_CAST")
                    val delegate = gson.getDelegateAdapter(Tagged, TypeToken.get(value.javaClass)) as TypeAdapter<Any>
                    val o = JsonObject()
                    o.add("@", JsonPrimitive(value.javaClass.name))
                    o.add("v", delegate.toJsonTree(value))
                    gson.toJson(o, out)
                }

                @Suppress("UNCHECKED_CAST")
                override fun read(input: JsonReader): T? {
                    val tree = gson.fromJson<JsonElement>(input, JsonElement::class.java)
                    if (tree == null || tree.isJsonNull) return null
                    val o = tree.asJsonObject
                    val cls = Class.forName(o.get("@").asString)
                    require(tagged.any { it.isAssignableFrom(cls) }) { "not a chat type: $cls" }
                    kotlinObject(cls)?.let { return it as T }
                    return gson.getDelegateAdapter(Tagged, TypeToken.get(cls)).fromJsonTree(o.get("v")) as T
                }
            }
        }

        private fun kotlinObject(cls: Class<*>): Any? =
            runCatching { cls.getDeclaredField("INSTANCE").takeIf { it.type == cls }?.get(null) }.getOrNull()
    }

    val gson: Gson = GsonBuilder()
        .serializeNulls()
        .disableHtmlEscaping()
        .registerTypeAdapter(Date::class.java, DateAdapter)
        .registerTypeHierarchyAdapter(java.io.File::class.java, FileAdapter)
        .registerTypeAdapterFactory(Tagged)
        .create()

    fun encode(value: Any?, type: Type): JsonElement = gson.toJsonTree(value, type)

    fun <T> decode(json: JsonElement?, type: Type): T = gson.fromJson(json, type)
}
