package unnamed

import pdb.app.network.bean.NoDataResult

/** Following a post's author. */
object FollowRepository {
    /** Follows [userId]; an error answer is shown, a success is posted (FollowStateEvent) for the pages that show the user. Nothing is sent without an id. */
    suspend fun follow(userId: String?): NoDataResult? {
        if (userId.isNullOrEmpty()) return null
        return FollowApi.follow(userId).also { if (!it.error.handleError()) EventBusPoster.post(FollowStateEvent(userId, "following")) }
    }
}
