package unnamed

import com.google.gson.Gson

/** The app's shared Gson (see JsonParser). */
fun defaultGson(): Gson = JsonParser.gson
