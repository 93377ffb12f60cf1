package unnamed

import pdb.app.network.Result
import pdb.app.repo.user.FeelingStatus
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

/** The user's current feeling shown on IRL stories. */
interface FeelingApi {
    @PUT("/api/v2/users/{userId}/feeling")
    suspend fun updateFeeling(@Path("userId") userId: String, @Body body: FeelingStatus): Result<FeelingStatus>
}
