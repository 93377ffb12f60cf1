package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.repo.user.ActivityResult
import pdb.app.repo.user.UserInfo

/** The signed-in user's info and activity summary. */
object ProfileRepository {
    private val userService by lazy { ApiProvider.retrofit.create(UserService::class.java) }
    private val activityApi by lazy { ApiProvider.retrofit.create(ActivityRepository.Api::class.java) }

    /** The user's info from the server; null when the server answers with an error. */
    suspend fun fetchUserInfo(userId: String): UserInfo? {
        val result = userService.getUserInfo(userId)
        if (result.error.hasError(false)) return null
        return result.data?.userInfo
    }

    /** The user's activity summary from the server ([ignoreCache]: this summary is never cached). */
    fun loadSummary(userId: String, ignoreCache: Boolean): Flow<ActivityResult> = flow {
        val result = activityApi.activities(userId)
        if (result.error.hasError(false)) return@flow
        emit(result.result)
    }
}
