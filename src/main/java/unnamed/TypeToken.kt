package unnamed

/** Gson's TypeToken, for generic types read from JSON. */
typealias TypeToken<T> = com.google.gson.reflect.TypeToken<T>
