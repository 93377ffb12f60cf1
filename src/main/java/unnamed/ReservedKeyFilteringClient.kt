/*
 * Wraps a chat API and refuses partial channel updates, partial user updates and message updates
 * when their custom data uses a key the model reserves. In that case it returns an error call
 * instead of the delegate's call, and every other method passes straight through to the delegate.
 * Each checked method first builds the delegate call, then collects the reserved keys found in the
 * supplied map through validate. It hands back the delegate call only when that list is empty.
 */
package unnamed

import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.User

internal class ReservedKeyFilteringClient(
    private val scope: CallScope,
    private val delegate: ChatApi,
) : ChatApi by delegate {
    companion object {
        /**
         * Keys owned by the channel model itself; any of them in a set map makes
         * partialUpdateChannel return an error call.
         */
        val CHANNEL_RESERVED_KEYS = arrayOf(
            "cid",
            "id",
            "type",
            "created_at",
            "deleted_at",
            "updated_at",
            "member_count",
            "created_by",
            "last_message_at",
            "own_capabilities",
            "config",
        )

        val MESSAGE_RESERVED_KEYS = arrayOf(
            "id",
            "cid",
            "created_at",
            "updated_at",
            "deleted_at"
        )

        val USER_RESERVED_KEYS = arrayOf(
            "id",
            "cid",
            "created_at",
            "updated_at"
        )

        // Keys of this map that are reserved for the model type T
        inline fun <reified T : Any> Map<String, Any>.validate(): List<String> = when (T::class) {
            // The reified model class picks which filter runs, and any type other than the three
            // models yields an empty list, so nothing is rejected. Example: for Channel, a map
            // with keys "cid" and "color" gives ["cid"].
            Channel::class -> keys.filter(channelReservedKeyFilter)
            Message::class -> keys.filter(messageReservedKeyFilter)
            User::class -> keys.filter(userReservedKeyFilter)
            else -> emptyList()
        }

        /**
         * Each lambda does a membership scan over its array, so the order of keys inside the
         * arrays does not matter.
         */
        val channelReservedKeyFilter = { key: String -> key in CHANNEL_RESERVED_KEYS }
        val messageReservedKeyFilter = { key: String -> key in MESSAGE_RESERVED_KEYS }
        val userReservedKeyFilter = { key: String -> key in USER_RESERVED_KEYS }
    }

    override fun partialUpdateChannel(
        channelType: String,
        channelId: String,
        set: Map<String, Any>,
        unset: List<String>,
    ): AsyncCall<Channel> {
        val call = delegate.partialUpdateChannel(channelType, channelId, set, unset)
        // Only the keys of set are checked; the names listed in unset go to the delegate
        // unchecked.
        val reservedKeysFound = set.validate<Channel>()

        // Example: if the reserved keys found are ["cid", "type"], the error reads "'extraData'
        // contains reserved keys: cid, type", because joinToString separates items with a comma
        // and a space.
        return when (reservedKeysFound.isEmpty()) {
            true -> call
            else -> ErrorCall(scope, ChatError.GenericError("'extraData' contains reserved keys: ${reservedKeysFound.joinToString()}"))
        }
    }

    override fun updateMessage(message: Message): AsyncCall<Message> {
        val call = delegate.updateMessage(message)
        // Only the message's extraData map is checked against the message list, not the message's
        // other fields.
        val reservedKeysFound = message.extraData.validate<Message>()

        return when (reservedKeysFound.isEmpty()) {
            true -> call
            else -> ErrorCall(scope, ChatError.GenericError("'extraData' contains reserved keys: ${reservedKeysFound.joinToString()}"))
        }
    }

    override fun partialUpdateUser(
        id: String,
        set: Map<String, Any>,
        unset: List<String>,
    ): AsyncCall<User> {
        val call = delegate.partialUpdateUser(id, set, unset)
        // User keys are checked against the shortest list, so a key such as type is allowed here
        // even though channels reject it.
        val reservedKeysFound = set.validate<User>()

        return when (reservedKeysFound.isEmpty()) {
            true -> call
            else -> ErrorCall(scope, ChatError.GenericError("'extraData' contains reserved keys: ${reservedKeysFound.joinToString()}"))
        }
    }
}
