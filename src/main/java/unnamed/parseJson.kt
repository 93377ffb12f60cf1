package unnamed

import com.google.gson.reflect.TypeToken

/** This JSON text as a [T] (through the shared Gson), or null when the text is "null" or empty. */
inline fun <reified T> String.parseJson(): T? = JsonParser.gson.fromJson(this, object : TypeToken<T>() {}.type)
