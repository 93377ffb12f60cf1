package unnamed

import pdb.app.network.bean.NoDataResult

/** Following a post's author. */
object FollowRepository {
    /** Follows [userId]; an error answer is shown. Nothing is sent without an id. */
    suspend fun follow(userId: String?): NoDataResult? {
        if (userId.isNullOrEmpty()) return null
        return FollowApi.follow(userId).also { it.error.handleError() }
    }
}
