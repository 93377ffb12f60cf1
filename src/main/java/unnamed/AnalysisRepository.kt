/*
 * Wraps the analysis endpoints: each public method forwards to a Retrofit service created on first
 * use from ApiProvider's shared Retrofit. The create and update calls wrap the raw text in an
 * AnalysisCommentReqBody. Results come back unchanged, so callers read success or error from the
 * returned wrapper.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.analysis.AnalysisCommentReqBody
import pdb.app.repo.analysis.AnalysisData
import pdb.app.network.bean.Cursor
import pdb.app.repo.analysis.AnalysisDetailData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** A profile's analyses (the written typing arguments users post on a profile). */
class AnalysisRepository {
    /** The endpoints behind this repository. */
    interface Api {
        /**
         * Sort and filter pass through as given; a null nextCursor is left out of the query, which
         * asks for the first page.
         */
        @GET("/api/v2/profiles/{profileId}/analyses")
        suspend fun listAnalyses(
            @Path("profileId") profileId: String,
            @Query("sort") sort: String,
            @Query("filter") filter: String,
            @Query("nextCursor") nextCursor: String?,
        ): Result<AnalysisPage>

        /**
         * Only the outcome matters here; the response carries no data.
         */
        @GET("/api/v2/profiles/{profileId}/analyses/limit")
        suspend fun checkLimit(@Path("profileId") profileId: String): NoDataResult

        @POST("/api/v2/profiles/{profileId}/analyses")
        suspend fun createAnalysis(@Path("profileId") profileId: String, @Body body: AnalysisCommentReqBody): Result<AnalysisData>

        @PUT("/api/v2/profiles/{profileId}/analyses/{analysisId}")
        suspend fun updateAnalysis(
            @Path("profileId") profileId: String,
            @Path("analysisId") analysisId: String,
            @Body body: AnalysisCommentReqBody,
        ): Result<AnalysisData>
    }

    /** One page of analyses as the edit screen lists them. */
    data class AnalysisPage(val cursor: Cursor, val results: List<AnalysisDetailData>, val total: Int? = null)

    /**
     * Created on first use and then kept for the life of this repository instance.
     */
    private val api by lazy { ApiProvider.retrofit.create(Api::class.java) }

    suspend fun listAnalyses(profileId: String, sort: String, filter: String, nextCursor: String?): Result<AnalysisPage> =
        api.listAnalyses(profileId, sort, filter, nextCursor)

    suspend fun checkLimit(profileId: String): NoDataResult = api.checkLimit(profileId)

    /**
     * Only the text is sent; create and update use the same body type.
     */
    suspend fun createAnalysis(profileId: String, content: String): Result<AnalysisData> =
        api.createAnalysis(profileId, AnalysisCommentReqBody(content))

    /**
     * An update names the analysis by both the profile id and its own id.
     */
    suspend fun updateAnalysis(profileId: String, analysisId: String, content: String): Result<AnalysisData> =
        api.updateAnalysis(profileId, analysisId, AnalysisCommentReqBody(content))
}
