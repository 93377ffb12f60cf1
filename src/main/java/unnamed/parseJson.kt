package unnamed

import com.google.gson.reflect.TypeToken

/** This JSON text read as a T with the app's Gson; null when it is not valid JSON for T. */
inline fun <reified T> String.parseJson(): T? =
    runCatching { JsonParser.gson.fromJson<T>(this, object : TypeToken<T>() {}.type) }.getOrNull()
