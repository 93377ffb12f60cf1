package unnamed

import android.util.Log

/** Debug log of the chat list, built only when the level is on. */
object Log2 {
    inline fun i(message: () -> String) {
        if (Log.isLoggable("Chat", Log.INFO)) Log.i("Chat", message())
    }

    inline fun d(message: () -> String) {
        if (Log.isLoggable("Chat", Log.DEBUG)) Log.d("Chat", message())
    }
}
