package unnamed

/**
 * How a post row of a feed is drawn: which parts show and which actions are on.
 */
data class FeedBindOptions(
    val showQuoteBoard: Boolean = false,
    val enableReadMode: Boolean = false,
    val showTimestamp: Boolean = true,
    val showTopDivider: Boolean = false,
    val selected: Boolean = false,
    val stateHolder: Any? = null,
    val enableDownVote: Boolean = false,
    val showMbtiOnDesc: Boolean? = null,
    val showFollowChat: Boolean = false,
    val enableChat: Boolean = false,
    val enablePronoun: Boolean = false,
    val showCommentPrompt: Boolean = false,
    val bindReplySource: Boolean = false,
    val showAwardJump: Boolean = false,
    val isOwnProfile: Boolean = false,
    val showVoiceBadge: Boolean = true,
    val showActions: Boolean = true,
)
