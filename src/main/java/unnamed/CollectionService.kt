/*
 * Declares Retrofit endpoints that change collections: creating and editing folders, and saving or
 * removing items, profiles and subcategories. Every save and remove answers with
 * CollectedStatusData, the collected status after the change. Profiles and subcategories go to
 * per-user saved lists, not to a folder id.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.collections.CollectedStatusData
import pdb.app.repo.collections.CollectionData
import pdb.app.repo.collections.CollectionItemBody
import pdb.app.repo.collections.CreateCollectionBody
import pdb.app.repo.collections.ProfileID
import pdb.app.repo.collections.SubCatID
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** Creating and editing collections (folders) and saving items into them. */
interface CollectionService {
    @POST("/api/v2/collections")
    suspend fun createCollection(@Body body: CreateCollectionBody): Result<CollectionData>

    /**
     * Updating sends the same body type as creating, at the collection's own path.
     */
    @PUT("/api/v2/collections/{collectionId}")
    suspend fun updateCollection(@Path("collectionId") collectionId: String, @Body body: CreateCollectionBody): Result<CollectionData>

    @POST("/api/v2/collections/{collectionId}/items")
    suspend fun saveItem(@Path("collectionId") collectionId: String, @Body body: CollectionItemBody): Result<CollectedStatusData>

    @POST("/api/v2/users/{userId}/saved/profiles")
    suspend fun saveProfile(@Path("userId") userId: String, @Body body: ProfileID): Result<CollectedStatusData>

    @POST("/api/v2/users/{userId}/saved/subcategories")
    suspend fun saveSubCategory(@Path("userId") userId: String, @Body body: SubCatID): Result<CollectedStatusData>

    /**
     * Uses the same path as CollectionApi.removeItem, but returns the collected status.
     */
    @DELETE("/api/v2/collections/{collectionId}/items/{itemId}")
    suspend fun removeItem(@Path("collectionId") collectionId: String, @Path("itemId") itemId: String): Result<CollectedStatusData>

    /**
     * Removes a saved profile by its profile id under the user, with no folder involved.
     */
    @DELETE("/api/v2/users/{userId}/saved/profiles/{profileId}")
    suspend fun removeProfile(@Path("userId") userId: String, @Path("profileId") profileId: String): Result<CollectedStatusData>

    /**
     * Removes a saved subcategory by its id under the user, mirroring removeProfile.
     */
    @DELETE("/api/v2/users/{userId}/saved/subcategories/{subcategoryId}")
    suspend fun removeSubCategory(@Path("userId") userId: String, @Path("subcategoryId") subcategoryId: String): Result<CollectedStatusData>
}
