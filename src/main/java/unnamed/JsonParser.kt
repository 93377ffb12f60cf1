package unnamed

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose

/**
 * The app's one Gson: reads and writes the JSON of the server and of the caches.
 * A field marked Expose(serialize = false) is not written, one marked Expose(deserialize = false) is not read.
 */
object JsonParser {

    @get:JvmName("gsonValue")
    val gson: Gson by lazy { createGson() }

    @get:JvmName("instanceValue")
    val instance: Gson get() = gson

    fun createGson(): Gson = GsonBuilder()
        .addSerializationExclusionStrategy(ExposeExclusion(serialize = true))
        .addDeserializationExclusionStrategy(ExposeExclusion(serialize = false))
        .create()

    fun gson(): Gson = gson

    fun getGson(): Gson = gson

    fun instance(): Gson = gson

    fun getInstance(): Gson = gson

    fun get(): Gson = gson

    private class ExposeExclusion(private val serialize: Boolean) : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            val expose = f.getAnnotation(Expose::class.java) ?: return false
            return if (serialize) !expose.serialize else !expose.deserialize
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean = false
    }
}

/** The shared Gson (JsonParser.gson). */
val defaultJsonParser: Gson get() = JsonParser.gson

/** The shared Gson (JsonParser.gson). */
fun jsonParser(): Gson = JsonParser.gson
