package unnamed

import pdb.app.repo.paperplane.PaperPlaneData
import pdb.app.repo.user.User

/**
 * One update of a chat screen. Every field is optional: a null field leaves its part of the
 * screen as it is (see ChatStateCollector).
 */
data class ChatUiState(
    val loadState: LoadState? = null,
    val requestState: LoadState? = null,
    val renderState: LoadState? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val username: String? = null,
    val presentText: String? = null,
    val typing: Boolean? = null,
    val deliveryError: Boolean? = null,
    val vipLimit: Boolean? = null,
    val requestLimit: Int? = null,
    val sendPlane: PaperPlaneData? = null,
    val replyHidden: Boolean? = null,
    val blockedState: Boolean? = null,
    val promptVisible: Boolean? = null,
    val promptShow: Boolean? = null,
    val syncInput: Boolean? = null,
    val bannedFlag: Boolean? = null,
    val blockedUsers: List<User>? = null,
    val updateFlag: Boolean? = null,
    val isFlagged: Boolean? = null,
    val isProUser: Boolean? = null,
    val commonInterest: String? = null,
    val commonInterestSelected: Boolean? = null,
    val user: User? = null,
    val lastUpdated: Long? = null,
    val requestId: String? = null,
    val listLoadState: LoadState? = null,
    val hasOtherUserTyping: Boolean? = null,
    /** The group chat's channel, once it is known. */
    val channel: io.getstream.chat.android.models.Channel? = null,
    /** The group was just made by this user (the invite guide shows). */
    val isNewGroup: Boolean? = null,
    /** The group chat's members. */
    val members: List<pdb.app.im.api.models.GroupMember>? = null,
)
