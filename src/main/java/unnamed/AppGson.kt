package unnamed

import com.google.gson.Gson

/**
 * The app's configured Gson.
 */
fun appGson(): Gson = JsonParser.gson()
