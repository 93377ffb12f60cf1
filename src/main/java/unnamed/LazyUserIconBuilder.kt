package unnamed

import android.content.Context
import androidx.core.graphics.drawable.IconCompat
import io.getstream.chat.android.client.notifications.handler.DefaultUserIconBuilder
import io.getstream.chat.android.client.notifications.handler.UserIconBuilder
import io.getstream.chat.android.models.User

/**
 * Lazy implementation of [UserIconBuilder] that selects the best icon builder at runtime.
 *
 * This builder automatically detects whether the Stream Chat UI library is available and
 * delegates to the appropriate implementation:
 * 1. StreamCoilUserIconBuilder - If the library module is present (higher precedence)
 * 2. DefaultUserIconBuilder - Fallback
 */
internal class LazyUserIconBuilder(context: Context) : UserIconBuilder {
    /**
     * Resolved once, on the first a call, so reflection is deferred until an icon is built.
     */
    private val delegate: Lazy<UserIconBuilder> = lazy {
        val applicationContext = context.applicationContext

        // A missing class or failed construction gives null; a null constructor caller does too,
        // since casting null to a non-null type throws.
        val iconBuilderOrNull = try {
            val targetCtor = Class
                .forName("io.getstream.chat.android.ui.common.notifications.StreamCoilUserIconBuilder")
                .kotlin
                .constructorCallerFor()

            targetCtor
                ?.let {
                    targetCtor.call(applicationContext)
                } as UserIconBuilder
        } catch (e: Throwable) {
            null
        }

        val defaultBuilder = DefaultUserIconBuilder(applicationContext)

        (iconBuilderOrNull ?: defaultBuilder)
    }

    private val builder: UserIconBuilder by delegate

    /**
     * Builds an icon for the specified user, delegating to the appropriate implementation.
     */
    override suspend fun buildIcon(user: User): IconCompat? = builder.buildIcon(user)
}
