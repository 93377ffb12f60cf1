/*
 * Unread counters for the inbox, each defaulting to zero when the object is built without that
 * value.
 */
package pdb.app.repo.inbox

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class Summary(
    @SerializedName("unreadAll")
    val unreadAll: Int = 0,
    @SerializedName("unreadReplyAndMention")
    val unreadReplyAndMention: Int = 0,
    @SerializedName("unreadSystem")
    val unreadSystem: Int = 0,
    @SerializedName("unreadFollower")
    val unreadFollower: Int = 0,
    @SerializedName("unreadLike")
    val unreadLike: Int = 0,
    @Expose(deserialize = false, serialize = false)
    val chatUnread: Int = 0,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("unreadAward")
    val unreadAward: Int = 0
) {
    /**
     * Adds every counter, chatUnread included; for example 1 follower, 2 likes and 3 chat messages
     * give 6.
     */
    fun all(): Int {
        return unreadFollower + unreadLike + unreadSystem + unreadReplyAndMention + unreadAward + chatUnread
    }

    /**
     * Adds the same counters but leaves out chatUnread, so with the example above it gives 3.
     */
    fun allNotify(): Int {
        return unreadFollower + unreadLike + unreadSystem + unreadReplyAndMention + unreadAward
    }
}
