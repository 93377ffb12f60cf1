package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.analysis.VoteReqBody
import pdb.app.repo.analysis.VoteSystemConfig
import pdb.app.repo.analysis.VoteSystemConfigResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The typing systems a profile is voted in, and the user's vote on a profile in one of them. */
class VoteRepository {
    /** The endpoints behind this repository. */
    interface Api {
        @GET("/api/v2/vote_systems")
        suspend fun systems(): VoteSystemConfigResult

        @POST("/api/v2/profiles/{profileId}/votes")
        suspend fun vote(@Path("profileId") profileId: String, @Body body: VoteReqBody): NoDataResult

        @DELETE("/api/v2/profiles/{profileId}/votes/{systemId}")
        suspend fun clearVote(@Path("profileId") profileId: String, @Path("systemId") systemId: String): NoDataResult
    }

    private val api by lazy { ApiProvider.retrofit.create(Api::class.java) }

    suspend fun vote(profileId: String, systemId: String, optionId: String): NoDataResult =
        api.vote(profileId, VoteReqBody(systemId, optionId))

    suspend fun clearVote(profileId: String, systemId: String): NoDataResult = api.clearVote(profileId, systemId)

    companion object {
        /** Loading, then the systems as picker options (or a failed state when the server refuses). */
        fun getSystems(repository: VoteRepository): Flow<ResultState<List<VoteSystemConfig>>> = flow {
            emit(ResultState.loading())
            val result = repository.api.systems()
            emit(if (ErrorHandler.hasError(result.error)) ResultState.failed() else ResultState.success(result.data.systems.map { VoteSystemConfig(it) }))
        }
    }
}
