package unnamed

import java.io.IOException

object RetryPolicy {
    /** A failed chat call is tried again when the network failed, not when the server said no. */
    fun shouldRetry(cause: Throwable): Boolean = cause is IOException || cause.cause is IOException
}
