/*
 * Declares Retrofit endpoints for reading a user's collections and what they saved, plus deleting,
 * liking and saving. List calls take a nextCursor query, which Retrofit leaves out when it is
 * null. Calls that change something answer with NoDataResult, so only success or error comes back.
 */
package unnamed

import pdb.app.repo.collections.AllUserDefaultCollectionData
import pdb.app.repo.collections.Collection

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.collections.CollectionData
import pdb.app.repo.collections.CollectionItem
import pdb.app.repo.collections.DefaultCollectionData
import pdb.app.repo.collections.ItemCollectionStatusData
import pdb.app.repo.collections.ProfileID
import pdb.app.repo.profile.Profile
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Reading collections (folders), their items, and the user's saved profiles and subcategories. */
interface CollectionApi {
    /**
     * Lists the user's folders together with the status of the item named by source and sourceId
     * in each one, for choosing where to save that item.
     */
    @GET("/api/v2/users/{userId}/collections")
    suspend fun listFolders(@Path("userId") userId: String, @Query("source") source: String, @Query("sourceID") sourceId: String, @Query("nextCursor") nextCursor: String?): Result<ItemCollectionStatusData>

    @GET("/api/v2/collections/{collectionId}/items")
    suspend fun getCollectionItems(@Path("collectionId") collectionId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<CollectionItem>>

    /**
     * Here sort is an Int, but for profiles it is a String. A null sort is left out of the query.
     */
    @GET("/api/v2/users/{userId}/saved/subcategories")
    suspend fun getSubcategories(@Path("userId") userId: String, @Query("sort") sort: Int?, @Query("nextCursor") nextCursor: String?): ResultCursor<List<SubcategoryItem>>

    @GET("/api/v2/users/{userId}/saved/profiles")
    suspend fun getProfiles(@Path("userId") userId: String, @Query("sort") sort: String?, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Profile>>

    @GET("/api/v2/collections/{collectionId}")
    suspend fun getCollection(@Path("collectionId") collectionId: String): Result<CollectionData>

    /**
     * Reads the folders the user liked, which is a separate list from the folders they made.
     */
    @GET("/api/v2/users/{userId}/collections/liked")
    suspend fun listLikedFolders(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Collection>>

    @GET("/api/v2/users/{userId}/collections/default")
    suspend fun getUserDefaultFolders(@Path("userId") userId: String): Result<AllUserDefaultCollectionData>

    /**
     * The type path segment picks one of the user's default folders.
     */
    @GET("/api/v2/users/{userId}/collections/default/{type}")
    suspend fun getDefaultCollection(@Path("userId") userId: String, @Path("type") type: String): Result<DefaultCollectionData>

    /**
     * itemId is the entry's id inside that collection, the value CollectionItem.getItemId gives,
     * not the saved thing's own id.
     */
    @DELETE("/api/v2/collections/{collectionId}/items/{itemId}")
    suspend fun removeItem(@Path("collectionId") collectionId: String, @Path("itemId") itemId: String): NoDataResult

    @DELETE("/api/v2/collections/{collectionId}")
    suspend fun deleteCollection(@Path("collectionId") collectionId: String): NoDataResult

    @POST("/api/v2/collections/{collectionId}/like")
    suspend fun likeCollection(@Path("collectionId") collectionId: String): NoDataResult

    @DELETE("/api/v2/collections/{collectionId}/like")
    suspend fun unlikeCollection(@Path("collectionId") collectionId: String): NoDataResult

    /**
     * Uses the same path as CollectionService.saveProfile, but this one drops the collected status
     * the answer carries.
     */
    @POST("/api/v2/users/{userId}/saved/profiles")
    suspend fun saveProfile(@Path("userId") userId: String, @Body body: ProfileID): NoDataResult
}
