package unnamed

import com.google.gson.Gson

/**
 * The one Gson instance the app parses cached JSON with.
 */
object GsonProvider {

    @JvmStatic
    val gson: Gson by lazy { Gson() }

    @JvmStatic
    fun gson(): Gson = gson

    @JvmStatic
    @JvmName("gsonInstance")
    fun getGson(): Gson = gson
}
