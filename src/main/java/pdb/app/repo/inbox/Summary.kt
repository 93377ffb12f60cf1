package pdb.app.repo.inbox

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as ep1
import com.google.gson.annotations.SerializedName as uj5

@Keep
data class Summary(
    @uj5("unreadAll")
    val unreadAll: Int = 0,
    @uj5("unreadReplyAndMention")
    val unreadReplyAndMention: Int = 0,
    @uj5("unreadSystem")
    val unreadSystem: Int = 0,
    @uj5("unreadFollower")
    val unreadFollower: Int = 0,
    @uj5("unreadLike")
    val unreadLike: Int = 0,
    @ep1(deserialize = false, serialize = false)
    val chatUnread: Int = 0,
    @ep1(deserialize = true, serialize = true)
    @uj5("unreadAward")
    val unreadAward: Int = 0
) {
    /**
     * Adds chatUnread to the notification counts; unreadAll is not part of the sum.
     */
    fun all(): Int {
        return unreadFollower + unreadLike + unreadSystem + unreadReplyAndMention + unreadAward + chatUnread
    }

    /**
     * Leaves out chatUnread. Example: follower 1, like 2, system 0, reply 3, award 1 gives 7; with
     * chatUnread 4, all() gives 11.
     */
    fun allNotify(): Int {
        return unreadFollower + unreadLike + unreadSystem + unreadReplyAndMention + unreadAward
    }
}
