/*
 * Declares Retrofit suspend endpoints for reporting: a feed report under a user, lookups of the
 * reported source and its rules, and the report submission.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.report.ReportReqBody
import pdb.app.repo.report.ReportRulesData
import pdb.app.repo.report.Rule
import pdb.app.repo.user.UserId
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Reports: rules to pick from, the reported item's summary, and the report itself. */
interface ReportApi {
    /**
     * userId fills the path, and the body carries a UserId value.
     */
    @POST("/api/v2/users/{userId}/reports/feeds")
    suspend fun reportFeed(@Path("userId") userId: String, @Body body: UserId): NoDataResult

    /**
     * source and sourceId fill the two path segments in that order.
     */
    @GET("/api/v2/reports/sources/{source}/{sourceId}")
    suspend fun getSourceInfo(@Path("source") source: String, @Path("sourceId") sourceId: String): Result<ReportRulesData>

    /**
     * Both values are sent as the ruleID and source query parameters.
     */
    @GET("/api/v2/reports/rules")
    suspend fun getRules(@Query("ruleID") ruleId: String, @Query("source") source: String): Result<List<Rule>>

    @POST("/api/v2/reports")
    suspend fun submitReport(@Body body: ReportReqBody): NoDataResult
}
