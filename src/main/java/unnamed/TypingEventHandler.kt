package unnamed

import io.getstream.chat.android.models.Config
import java.util.Date

/**
 * Utilities for parsing "typing.start" and "typing.stop" events.
 * Example:
 *
 * TypingEventHandler(typingStateManager).apply {
 *     val isValidEvent = validateEvent(eventType, channelType, channelId, extraData, createdAt)
 *     updateTypingState(eventType, channelType, channelId, extraData, createdAt)
 *     updateParentId(isValidEvent, eventType, channelType, channelId, extraData, createdAt)
 * }
 *
 */
internal class TypingEventHandler(
    private val state: LogicRegistry
) {
    /**
     * Validates if the "typing.start" or "typing.stop" event can be triggered.
     *
     * @param eventType Type of the event. Either "typing.start" or "typing.stop".
     * @param channelType The channel type.
     * @param channelId The channel ID.
     * @param extraData Extra data of the event that needs to be placed in Message.
     * @param createdAt Client-side date of when the event happened.
     *
     * @return [CallResult.Failure] when the event cannot be triggered, [CallResult.Success] otherwise.
     */
    fun validateEvent(
        eventType: String,
        channelType: String,
        channelId: String,
        extraData: Map<String, Any?>,
        createdAt: Date,
    ): CallResult {
        // This must run before updateTypingState, because both validators read the last start time
        // that the update overwrites. Event types other than start and stop always pass.
        val channelStateLogic = state.channel(
            channelType,
            channelId,
        )

        return when (eventType) {
            "typing.start" -> validateStartTyping(channelStateLogic = channelStateLogic, date = createdAt)
            "typing.stop" -> validateStopTyping(channelStateLogic = channelStateLogic)
            else -> CallResult.Success(Unit)
        }
    }

    /**
     * Updates the internal state of the cache.
     *
     * @param eventType Type of the event. Either "typing.start" or "typing.stop".
     * @param channelType The channel type.
     * @param channelId The channel ID.
     * @param extraData Extra data of the event that needs to be placed in Message.
     * @param createdAt Client-side date of when the event happened.
     */
    fun updateTypingState(
        eventType: String,
        channelType: String,
        channelId: String,
        extraData: Map<String, Any?>,
        createdAt: Date,
    ) {
        // This does not check the validation result. A start records createdAt and a stop clears
        // it.
        val channelStateLogic = state.channel(channelType, channelId)
        when (eventType) {
            "typing.start" -> {
                channelStateLogic.setLastStartTypingEvent(createdAt)
            }
            "typing.stop" -> {
                channelStateLogic.setLastStartTypingEvent(null)
            }
        }
    }

    /**
     * If a typing event is valid, updates the [ChannelStateLogic].
     *
     * @param result Result of the [CallResult].
     * @param eventType Type of the event. Either "typing.start" or "typing.stop".
     * @param channelType The channel type.
     * @param channelId The channel ID.
     * @param extraData Extra data of the event that needs to be placed in Message.
     * @param createdAt Client-side date of when the event happened.
     */
    fun updateParentId(
        result: CallResult,
        eventType: String,
        channelType: String,
        channelId: String,
        extraData: Map<String, Any?>,
        createdAt: Date,
    ) {
        // The parent ID changes only for validated events. A parent_id that is missing or not a
        // String becomes null.
        if (result is CallResult.Success) {
            val channelStateLogic = state.channel(
                channelType,
                channelId,
            )
            when (eventType) {
                "typing.start" -> {
                    val parentId = extraData["parent_id"] as? String
                    channelStateLogic.setParentId(parentId)
                }
                "typing.stop" -> {
                    channelStateLogic.setParentId(null)
                }
            }
        }
    }

    private fun validateStartTyping(
        channelStateLogic: ChannelStateLogic,
        date: Date,
    ): CallResult {
        // The config value must be a non-null Config, or the cast throws.
        if (!(channelStateLogic.getConfig().value as Config).typingEventsEnabled) {
            return CallResult.Failure(ChatError.GenericError("Typing events are not enabled"))
        }
        return channelStateLogic.getLastStartTypingEvent()?.let { lastTypingStartedEvent ->
            val timeFromLastEvent = date.time - lastTypingStartedEvent.time
            // The check is strictly less than the window. Example: last start at 10,000 ms and a
            // new one at 12,500 gives 2,500 and fails. At 13,000 the gap is exactly 3,000 and it
            // passes. A createdAt earlier than the last start gives a negative gap and is also
            // throttled.
            val throttled = timeFromLastEvent < START_TYPING_EVENT_TIME_WINDOW
            if (!throttled) {
                CallResult.Success(Unit)
            } else {
                CallResult.Failure(
                    ChatError.GenericError(
                        "Last typing event was sent at $lastTypingStartedEvent. " +
                                "There must be a delay of 3 seconds before sending new event",
                    ),
                )
            }
        } ?: CallResult.Success(Unit)
    }

    private fun validateStopTyping(
        channelStateLogic: ChannelStateLogic,
    ): CallResult {
        // A disabled config is reported before a missing start. A stop passes only after a start
        // was recorded and not yet cleared.
        return when {
            !(channelStateLogic.getConfig().value as Config).typingEventsEnabled -> {
                CallResult.Failure(ChatError.GenericError("Typing events are not enabled"))
            }
            channelStateLogic.getLastStartTypingEvent() == null -> {
                CallResult.Failure(
                    ChatError.GenericError(
                        "lastStartTypingEvent is null." +
                                " Make sure to send Event.TYPING_START" +
                                " before sending Event.TYPING_STOP",
                    ),
                )
            }
            else -> CallResult.Success(Unit)
        }
    }

    companion object {
        /** Minimum delay in milliseconds between two "typing.start" events. */
        private const val START_TYPING_EVENT_TIME_WINDOW = 3000L
    }
}
