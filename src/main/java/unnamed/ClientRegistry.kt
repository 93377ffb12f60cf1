/*
 * Keeps a single ClientRegistry behind a synchronized getter, built on the application context.
 */
package unnamed

import android.content.Context

/**
 * One registry per application context, handed out by [ContextHolder.getClientInstance].
 */
class ClientRegistry private constructor(val context: Context) {

    companion object {
        private var instance: ClientRegistry? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ClientRegistry {
            val app = context.applicationContext ?: context
            // The held registry is reused only for the identical context object; any other context
            // builds and stores a new one.
            return instance?.takeIf { it.context === app } ?: ClientRegistry(app).also { instance = it }
        }
    }
}
