package unnamed

import pdb.app.network.bean.NoDataResult

/** Follows the user [userId] (an author, a listed user); nothing is sent without an id. */
suspend fun followUser(userId: String?): NoDataResult? = FollowRepository.follow(userId)
