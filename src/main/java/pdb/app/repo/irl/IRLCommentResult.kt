/*
 * Comment reply: super chat count defaults to zero, with an optional upgrade prompt and chat
 * channel.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IRLCommentResult(
    val superChatRemain: Int = 0,
    val successMessage: String?,
    val upgrade: IRLCommentUpgrade? = null,
    @field:SerializedName("chatChannelInfo") val chatChannelInfo: ChatChannelInfo?
)
