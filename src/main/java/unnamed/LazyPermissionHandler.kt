package unnamed

import android.app.Application
import android.content.Context
import io.getstream.android.push.permissions.DefaultNotificationPermissionHandler

/**
 * Lazy implementation of [NotificationPermissionHandler].
 *
 * Automatically selects the best permission handler available at runtime. It tries to use
 * the Snackbar handler if the optional library module is present, falling back to the default
 * handler.
 */
internal class LazyPermissionHandler(context: Context) : NotificationPermissionHandler {
    /**
     * Resolved once, on the first forwarded call, deferring reflection until a handler is needed.
     */
    private val delegate: Lazy<NotificationPermissionHandler> = lazy {
        val applicationContext = context.applicationContext

        // Any failure, e.g. ClassNotFoundException without the snackbar module, gives null; so
        // does a null constructor caller, since casting null to a non-null type throws.
        val snackbarHandlerOrNull = try {
            val targetCtor = Class
                .forName("io.getstream.android.push.permissions.snackbar.SnackbarNotificationPermissionHandler")
                .kotlin
                .constructorCallerFor()

            targetCtor
                ?.let {
                    targetCtor.call(applicationContext)
                } as NotificationPermissionHandler
        } catch (e: Throwable) {
            null
        }

        // Throws, uncaught here, if the application context is not an Application.
        val defaultHandler = DefaultNotificationPermissionHandler.a(applicationContext as Application)

        (snackbarHandlerOrNull ?: defaultHandler)
    }

    private val handler: NotificationPermissionHandler by delegate

    // Each call is forwarded to the lazily resolved handler.
    override fun a() = handler.a()

    override fun b() = handler.b()

    override fun c() = handler.c()

    override fun d() = handler.d()
}
