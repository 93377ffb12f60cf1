package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.repo.user.Activity
import pdb.app.repo.user.UserActivityResult
import retrofit2.http.GET
import retrofit2.http.Path

/** The user's activity entries (which user-center sections have something new). */
class ActivityRepository {
    /** The endpoint behind this repository. */
    interface Api {
        @GET("/api/v2/users/{userId}/activities")
        suspend fun activities(@Path("userId") userId: String): UserActivityResult
    }

    private val api by lazy { ApiProvider.retrofit.create(Api::class.java) }

    /** The user's activities once; an error answer emits nothing. */
    fun getActivities(userId: String): Flow<List<Activity>> = flow {
        val result = api.activities(userId)
        if (result.error.hasError(false)) return@flow
        emit(result.result.activities)
    }
}
