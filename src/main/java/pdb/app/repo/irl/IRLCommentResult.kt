package pdb.app.repo.irl

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Only chatChannelInfo has an explicit JSON name; both it and upgrade may be null.
 */
@Keep
data class IRLCommentResult(
    val superChatRemain: Int = 0,
    val successMessage: String?,
    val upgrade: IRLCommentUpgrade? = null,
    @field:JsonName("chatChannelInfo") val chatChannelInfo: ChatChannelInfo?
)
