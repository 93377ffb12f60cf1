/*
 * Declares Retrofit endpoints, where each suspend function is one HTTP call. Values in braces come
 * from the @Path arguments, and a null @Query argument is left out of the URL. Some paths are
 * declared under two names (tab order, profile detail, AI friends) that send the same request.
 * loadStats is the only member with a body: it wraps getStats in a flow.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.collections.SubCatID
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.ProfileCastsData
import pdb.app.repo.profile.ProfileCrewData
import pdb.app.repo.profile.ProfileDetailResult
import pdb.app.repo.profile.ProfileListData
import pdb.app.repo.profile.ProfileTabOrderData
import pdb.app.repo.profile.RelatedProfileData
import pdb.app.repo.profile.SubCategoryData
import pdb.app.repo.user.EditProfileProgressData
import pdb.app.repo.user.PremiumBannerData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Profiles (typed characters), subcategory lists, and the signed-in user's profile progress and premium banner. */
interface ProfileApi {
    @GET("/api/v2/users/{userId}/edit_profile_progress")
    suspend fun getEditProfileProgress(@Path("userId") userId: String): Result<EditProfileProgressData>

    @GET("/api/v2/users/{userId}/premium/banner")
    suspend fun getPremiumBanner(@Path("userId") userId: String): Result<PremiumBannerData>

    /**
     * The SubCatID is sent as the request body. The NoDataResult carries only the call's outcome.
     */
    @POST("/api/v2/users/{userId}/saved/subcategories")
    suspend fun saveSubCategory(@Path("userId") userId: String, @Body body: SubCatID): NoDataResult

    /**
     * This call sends no body and returns only the outcome.
     */
    @POST("/api/v2/profiles/{profileId}/hide")
    suspend fun hideProfile(@Path("profileId") profileId: String): NoDataResult

    /**
     * fetchTabOrder below sends the same request.
     */
    @GET("/api/v2/profiles/{profileId}/tab_order")
    suspend fun getProfileTabOrder(@Path("profileId") profileId: String): Result<ProfileTabOrderData>

    @GET("/api/v2/profiles/{profileId}/tab_order")
    suspend fun fetchTabOrder(@Path("profileId") profileId: String): Result<ProfileTabOrderData>

    /**
     * fetchProfile below sends the same request and returns the same result type.
     */
    @GET("/api/v2/profiles/{profileId}")
    suspend fun fetchProfileDetail(@Path("profileId") profileId: String): ProfileDetailResult

    @GET("/api/v2/profiles/{profileId}")
    suspend fun fetchProfile(@Path("profileId") profileId: String): ProfileDetailResult

    @GET("/api/v2/profiles/{profileId}/related")
    suspend fun fetchRelated(@Path("profileId") profileId: String): Result<RelatedProfileData>

    /**
     * The type goes into the path. This call takes no cursor.
     */
    @GET("/api/v2/profiles/{profileId}/related/{type}")
    suspend fun fetchRelatedPage(@Path("profileId") profileId: String, @Path("type") type: String): ResultCursor<List<Profile>>

    /**
     * A null nextCursor asks for the first page. To get the next page, pass the cursor from the
     * previous ResultCursor.
     */
    @GET("/api/v2/profiles/{profileId}/extras/{extraId}")
    suspend fun fetchExtra(@Path("profileId") profileId: String, @Path("extraId") extraId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Profile>>

    /**
     * isOnline is sent as text. limit sets the page size.
     */
    @GET("/api/v2/profiles/{profileId}/ai_friends")
    suspend fun loadFriends(@Path("profileId") profileId: String, @Query("isOnline") isOnline: String, @Query("style") style: String, @Query("nextCursor") nextCursor: String?, @Query("limit") limit: Int): ResultCursor<List<AIFriendBean>>

    @GET("/api/v2/profiles/{profileId}/ai_friends")
    suspend fun loadFriendsPage(@Path("profileId") profileId: String, @Query("isOnline") isOnline: String, @Query("style") style: String, @Query("nextCursor") nextCursor: String?, @Query("limit") limit: Int): ResultCursor<List<AIFriendBean>>

    @GET("/api/v2/subcategories/{subcategoryId}")
    suspend fun subCategoryDetail(@Path("subcategoryId") subcategoryId: String): Result<SubCategoryData>

    /**
     * sort, nextCursor and filter are each optional, and a null one is left out of the request.
     */
    @GET("/api/v2/subcategories/{subcategoryId}/casts")
    suspend fun casts(@Path("subcategoryId") subcategoryId: String, @Query("sort") sort: String?, @Query("nextCursor") nextCursor: String?, @Query("filter") filter: String?): Result<ProfileCastsData>

    @GET("/api/v2/subcategories/{subcategoryId}/profiles")
    suspend fun profiles(@Path("subcategoryId") subcategoryId: String, @Query("sort") sort: String?, @Query("nextCursor") nextCursor: String?, @Query("filter") filter: String?): Result<ProfileListData>

    @GET("/api/v2/subcategories/{subcategoryId}/crews")
    suspend fun crews(@Path("subcategoryId") subcategoryId: String): Result<ProfileCrewData>

    /**
     * The result maps each count's name to its value.
     */
    @GET("/api/v2/users/{userId}/stats")
    suspend fun getStats(@Path("userId") userId: String): Result<Map<String, Int>>

    /** The user's profile counts once, as a flow ([ignoreCache]: these counts are never cached). */
    fun loadStats(userId: String, ignoreCache: Boolean): Flow<Result<Map<String, Int>>> = flow {
        // The flow is cold: every collection runs the request again and emits its one result. A
        // thrown exception reaches the collector.
        emit(getStats(userId))
    }
}
