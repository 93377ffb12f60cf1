package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.network.Result
import retrofit2.http.GET
import retrofit2.http.Path

/** The user's social counts (followers, following, visitors...). */
interface SocialApi {
    @GET("/api/v2/users/{userId}/social_stats")
    suspend fun getSocialStats(@Path("userId") userId: String): Result<Map<String, Int>>

    /** The counts once, as a flow ([ignoreCache]: these counts are never cached). */
    fun loadSocialStats(userId: String, ignoreCache: Boolean): Flow<Result<Map<String, Int>>> = flow {
        emit(getSocialStats(userId))
    }
}
