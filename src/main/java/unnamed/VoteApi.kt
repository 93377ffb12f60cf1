/*
 * Declares one Retrofit endpoint that posts userId's vote as a VoteReqBody and answers with only
 * an error part.
 */
package unnamed

import pdb.app.network.bean.NoDataResult
import pdb.app.repo.analysis.VoteReqBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The onboarding planet vote. */
interface VoteApi {
    @POST("/api/v2/users/{userId}/votes")
    suspend fun vote(@Path("userId") userId: String, @Body body: VoteReqBody): NoDataResult
}
