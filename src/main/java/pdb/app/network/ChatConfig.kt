/*
 * Holds chat settings: two required durations and three nullable nested configs.
 */
package pdb.app.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChatConfig(
    val blurredChannelDuration: Int,
    val expiredChannelDuration: Int,
    @SerializedName("groupChatConfig") val groupChatConfig: GroupChatConfig? = null,
    val friendshipIndicatorConfig: FriendshipIndicatorConfig? = null,
    val blurredRequestUnlockV2: BlurredRequestUnlockV2? = null,
)
