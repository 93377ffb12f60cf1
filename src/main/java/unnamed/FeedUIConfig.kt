/*
 * Groups the on/off switches and an optional ellipsis cache for a feed's UI; the first five flags
 * and enableDownVote have no default and must be passed, and showMBTIOnDesc defaults to null.
 */
package unnamed

data class FeedUIConfig(
    val showQuoteBoard: Boolean,
    val enableReadMode: Boolean,
    val showTimestamp: Boolean,
    val showTopDivider: Boolean,
    val isReadMoreExpend: Boolean,
    val showBottomActions: Boolean = true,
    val textBreakHelper: EllipsisCache? = null,
    val enableDownVote: Boolean,
    val showMBTIOnDesc: Boolean? = null,
    val showFollowChat: Boolean = false,
    val enableChat: Boolean = true,
    val enablePronoun: Boolean = true,
    val showCommentPrompt: Boolean = true,
    val showAvatarVoice: Boolean = true,
    val bindReplySource: Boolean = false,
    val showAwardJump: Boolean = false
)
