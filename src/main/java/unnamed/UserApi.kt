/*
 * Retrofit declarations of user endpoints, all suspending. Each call returns the server's Result
 * wrapper, or NoDataResult when only success or an error comes back. Most paths take a user id;
 * the me paths and the nearby summary name none.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.user.ConsumeCoinResult
import pdb.app.repo.user.ConsumeCoinType
import pdb.app.repo.user.NearbySummaryData
import pdb.app.repo.user.PremiumPopupData
import pdb.app.repo.user.RegionShowBody
import pdb.app.repo.user.RelationshipTypeData
import pdb.app.repo.user.UpdateUserSettingBody
import pdb.app.repo.user.UserId
import pdb.app.repo.user.UserLanguageBody
import pdb.app.repo.user.UserRegionData
import pdb.app.repo.user.UserRelation
import pdb.app.repo.user.UserSettingData
import pdb.app.repo.user.UserVisitorsData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The user's settings, likes, relations, coins, languages and visitors. */
interface UserApi {
    /**
     * Reads the settings; updateUserSetting below writes them with PUT to the same path.
     */
    @GET("/api/v2/users/{userId}/settings")
    suspend fun getUserSettings(@Path("userId") userId: String): Result<UserSettingData>

    @PUT("/api/v2/users/{userId}/settings")
    suspend fun updateUserSetting(@Path("userId") userId: String, @Body body: UpdateUserSettingBody): NoDataResult

    /**
     * Likes the user in the path and sends no body.
     */
    @POST("/api/v2/users/{userId}/like")
    suspend fun likeUser(@Path("userId") userId: String): NoDataResult

    /**
     * The flag goes in the query, not the body, and the reply is the updated region data.
     */
    @PUT("/api/v2/users/me/location_enabled")
    suspend fun setLocationEnabled(@Query("enabled") enabled: Boolean): Result<UserRegionData>

    /**
     * The selection goes in the query, not the body.
     */
    @PUT("/api/v2/users/me/relationship_type")
    suspend fun sendRelationshipSelection(@Query("selection") selection: String): Result<RelationshipTypeData>

    @GET("/api/v2/users/nearby/summary")
    suspend fun nearbySummary(): Result<NearbySummaryData>

    /**
     * Reads the balance; consumeCoin below spends coins for the body's type and answers with the
     * same result type.
     */
    @GET("/api/v2/users/{userId}/coins")
    suspend fun getUserCoins(@Path("userId") userId: String): Result<ConsumeCoinResult>

    @POST("/api/v2/users/{userId}/coins/consume")
    suspend fun consumeCoin(@Path("userId") userId: String, @Body body: ConsumeCoinType): Result<ConsumeCoinResult>

    /**
     * Uses the same method and path as refreshUserRelation.
     */
    @POST("/api/v2/users/{userId}/relations/{targetUserId}/refresh")
    suspend fun requestUserRelation(@Path("userId") userId: String, @Path("targetUserId") targetUserId: String): NoDataResult

    @POST("/api/v2/users/{userId}/relations/{targetUserId}/refresh")
    suspend fun refreshUserRelation(@Path("userId") userId: String, @Path("targetUserId") targetUserId: String): NoDataResult

    /**
     * Asks by POST for the relation with the user named in the body; fetchUserRelation sends the
     * same request.
     */
    @POST("/api/v2/users/{userId}/relations")
    suspend fun getUserRelation(@Path("userId") userId: String, @Body body: UserId): Result<UserRelation>

    @POST("/api/v2/users/{userId}/relations")
    suspend fun fetchUserRelation(@Path("userId") userId: String, @Body body: UserId): Result<UserRelation>

    /**
     * Asks for the same relation by GET, with the target user in the path.
     */
    @GET("/api/v2/users/{userId}/relations/{targetUserId}")
    suspend fun getRelation(@Path("userId") userId: String, @Path("targetUserId") targetUserId: String): Result<UserRelation>

    /**
     * Blocks the user named in the body and returns a UserRelation.
     */
    @POST("/api/v2/users/{userId}/block")
    suspend fun blockUser(@Path("userId") userId: String, @Body body: UserId): Result<UserRelation>

    /**
     * Sets the body's languages with PUT; deleteLanguages removes them with DELETE.
     */
    @PUT("/api/v2/users/{userId}/languages")
    suspend fun updateLanguages(@Path("userId") userId: String, @Body body: UserLanguageBody): NoDataResult

    @HTTP(method = "DELETE", path = "/api/v2/users/{userId}/languages", hasBody = true)
    suspend fun deleteLanguages(@Path("userId") userId: String, @Body body: UserLanguageBody): NoDataResult

    /**
     * A null nextCursor is left out of the query, but sort is always sent.
     */
    @GET("/api/v2/users/{userId}/visitors")
    suspend fun fetchVisitors(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?, @Query("sort") sort: String): Result<UserVisitorsData>

    /**
     * The body says whether the region is shown; UpdateRegionShownRequest sends this call.
     */
    @PUT("/api/v2/users/{userId}/region/shown")
    suspend fun updateRegionShown(@Path("userId") userId: String, @Body body: RegionShowBody): NoDataResult

    /**
     * A null accessToken is left out of the query.
     */
    @GET("/api/v2/users/me/premium_popup")
    suspend fun getPremiumData(@Query("accessToken") accessToken: String?): Result<PremiumPopupData>
}
