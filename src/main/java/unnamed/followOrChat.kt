package unnamed

/**
 * The follow-or-chat button of a user row: opens the chat with [userId] when the signed-in user
 * follows them ([trace_id] says where it was started), otherwise follows them.
 */
suspend fun followOrChat(userId: String?, trace_id: String?) {
    if (userId.isNullOrEmpty()) return
    val info = UserRepository().api.userInfo(userId).data?.userInfo ?: return
    if (info.followStatus() == "following" || info.followStatus() == "friends") {
        openChat(userId, trace_id)
    } else {
        FollowRepository.follow(userId)
    }
}
