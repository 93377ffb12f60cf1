/*
 * Declares the Retrofit calls behind the online users screens: paged user lists, their summary,
 * liking a user and saving a profile or subcategory.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.collections.ProfileID
import pdb.app.repo.collections.SubCatID
import pdb.app.repo.user.OnlineLikeUserBody
import pdb.app.repo.user.OnlineUserDetailData
import pdb.app.repo.user.OnlineUserSummaryData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Users online on a profile, subcategory or board page ("online users" bubbles). */
interface OnlineUserApi {
    /**
     * source takes an OnlineSource key; Retrofit drops a null nextCursor from the query, which
     * asks for the first page.
     */
    @GET("/api/v2/online_users/{source}/{sourceId}")
    suspend fun fetchUsers(@Path("source") source: String, @Path("sourceId") sourceId: String, @Query("nextCursor") nextCursor: String?): Result<OnlineUserDetailData>

    /**
     * Same request as fetchUsers; only the Kotlin parameter name differs.
     */
    @GET("/api/v2/online_users/{source}/{sourceId}")
    suspend fun fetchDetail(@Path("source") source: String, @Path("sourceId") sourceId: String, @Query("nextCursor") cursor: String?): Result<OnlineUserDetailData>

    /**
     * The summary shares the list's path with /summary appended.
     */
    @GET("/api/v2/online_users/{source}/{sourceId}/summary")
    suspend fun fetchSummary(@Path("source") source: String, @Path("sourceId") sourceId: String): Result<OnlineUserSummaryData>

    @POST("/api/v2/online_users/like")
    suspend fun likeUser(@Body body: OnlineLikeUserBody): NoDataResult

    /**
     * The ProfileID object is sent as the request body, saved under userId.
     */
    @POST("/api/v2/users/{userId}/saved/profiles")
    suspend fun profile(@Path("userId") userId: String, @Body profileId: ProfileID): NoDataResult

    @POST("/api/v2/users/{userId}/saved/subcategories")
    suspend fun subCategory(@Path("userId") userId: String, @Body subcategoryId: SubCatID): NoDataResult
}
