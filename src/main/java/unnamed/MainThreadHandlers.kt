package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * Stays null if building the main-thread scheduler throws, so callers must handle null.
 */
@JvmField
val dispatcher: HandlerScheduler? = runCatching { NamedHandlerScheduler(Looper.getMainLooper().asHandler(async = true)) }.getOrNull()

/**
 * Messages from an async handler are not held back by sync barriers, such as those set during
 * layout.
 */
fun Looper.asHandler(async: Boolean): Handler {
    if (!async) {
        return Handler(this)
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        return method.invoke(null, this) as Handler
    }

    // Handler.createAsync only exists from API 28, so use the hidden async constructor via reflection
    try {
        return Handler::class.java
            .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            .newInstance(this, null, true)
    } catch (ignored: NoSuchMethodException) {
        // Hidden constructor absent. Fall back to a plain Handler.
        return Handler(this)
    }
}

fun createScheduler(handler: Handler, name: String?): HandlerScheduler = NamedHandlerScheduler(handler, name)
