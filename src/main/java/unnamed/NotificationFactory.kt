package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import io.getstream.chat.android.client.R
import io.getstream.chat.android.client.notifications.handler.UserIconBuilder
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Message

/**
 * Factory for creating [NotificationHandler] instances.
 *
 * This factory provides a convenient way to create notification handlers with sensible defaults
 * while allowing customization of individual components. It handles the creation of default
 * implementations for intent providers, channel providers, icon builders, and permission handlers.
 */
internal object NotificationFactory {

    /**
     * Creates a [NotificationHandler] with the specified configuration.
     *
     * This is the primary factory method for creating notification handlers. It automatically
     * creates default implementations for any components not explicitly provided.
     *
     * @param context The application context.
     * @param intentProvider Function to create intents from message and channel. If null, uses default launch intent.
     * @param channelProvider Function to provide the notification channel. If null, creates a default channel.
     * @param userIconBuilder Builder for user avatar icons. Defaults to a lazy user icon builder.
     * @param permissionHandler Handler for notification permissions. Defaults to a lazy permission handler.
     * @param isEnabled Whether notifications are enabled. Defaults to false.
     * @return A configured [NotificationHandler] instance.
     */
    fun create(
        context: Context,
        intentProvider: ((Message, Channel) -> Intent)? = null,
        channelProvider: (() -> NotificationChannel)? = null,
        userIconBuilder: UserIconBuilder = createUserIconBuilder(context),
        permissionHandler: NotificationPermissionHandler? = createPermissionHandler(context),
        isEnabled: Boolean = false,
    ): NotificationHandler = ChatNotificationHandler(
        context = context,
        buildIntent = intentProvider ?: createIntentProvider(context),
        getChannel = channelProvider ?: createChannelProvider(context),
        userIconBuilder = userIconBuilder,
        permissionHandler = permissionHandler,
        isEnabled = isEnabled,
    )

    /**
     * Creates a [NotificationHandler] from a [NotificationConfig].
     *
     * This is a convenience method that extracts configuration from a [NotificationConfig] instance.
     *
     * @param context The application context.
     * @param notificationConfig The configuration containing notification settings.
     * @param intentProvider Function to create intents from message and channel. If null, uses default launch intent.
     * @param channelProvider Function to provide the notification channel. If null, creates a default channel.
     * @param userIconBuilder Builder for user avatar icons. Defaults to a lazy user icon builder.
     * @param permissionHandler Handler for notification permissions. Defaults to a lazy permission handler.
     * @return A configured [NotificationHandler] instance.
     */
    fun createWithConfig(
        context: Context,
        notificationConfig: NotificationConfig,
        intentProvider: ((Message, Channel) -> Intent)? = null,
        channelProvider: (() -> NotificationChannel)? = null,
        userIconBuilder: UserIconBuilder = createUserIconBuilder(context),
        permissionHandler: NotificationPermissionHandler? = createPermissionHandler(context),
    ): NotificationHandler = create(
        context = context,
        intentProvider = intentProvider,
        channelProvider = channelProvider,
        userIconBuilder = userIconBuilder,
        permissionHandler = permissionHandler,
        isEnabled = notificationConfig.a(),
    )

    /**
     * Builds the default launch intent for the application.
     *
     * Creates an intent that launches the default activity of the application. This is used
     * by the default intent provider. Throws if no package manager or launch intent is available.
     *
     * @param context The application context.
     * @return An intent to launch the application's default activity.
     */
    fun buildLaunchIntent(context: Context): Intent =
        context.packageManager!!.getLaunchIntentForPackage(context.packageName)!!

    /**
     * Creates a default intent provider that builds launch intents.
     *
     * Returns a function that creates intents based on the application's default launch activity.
     * The message and channel parameters are ignored in this default implementation.
     *
     * @param context The application context.
     * @return A function that creates launch intents.
     */
    internal fun createIntentProvider(context: Context): (Message, Channel) -> Intent = { _, _ ->
        buildLaunchIntent(context)
    }

    /**
     * Creates a default channel provider that builds notification channels.
     *
     * Returns a function that creates a default notification channel with the channel ID and
     * name taken from string resources and default importance.
     *
     * @param context The application context.
     * @return A function that creates notification channels.
     */
    internal fun createChannelProvider(context: Context): () -> NotificationChannel = {
        NotificationChannel(
            context.getString(R.string.stream_chat_notification_channel_id),
            context.getString(R.string.stream_chat_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        )
    }

    /**
     * Creates a default permission handler.
     *
     * Wraps the application context in a [LazyPermissionHandler].
     *
     * @param context The application context.
     * @return A configured [NotificationPermissionHandler] instance.
     */
    internal fun createPermissionHandler(
        context: Context,
    ): NotificationPermissionHandler =
        LazyPermissionHandler(context)

    /**
     * Creates a default user icon builder.
     *
     * Wraps the application context in a [LazyUserIconBuilder].
     *
     * @param context The application context.
     * @return A configured [UserIconBuilder] instance.
     */
    internal fun createUserIconBuilder(
        context: Context,
    ): UserIconBuilder =
        LazyUserIconBuilder(context)
}
