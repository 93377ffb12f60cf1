/*
 * Declares two Retrofit suspend POST calls that save a profile or a subcategory under the given
 * user, each returning a result without data.
 */
package unnamed

import pdb.app.network.bean.NoDataResult
import pdb.app.repo.collections.ProfileID
import pdb.app.repo.collections.SubCatID
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** Saving a profile or subcategory to the user's saved lists. */
interface ResourceApi {
    /**
     * The profile id is sent as the JSON body.
     */
    @POST("/api/v2/users/{userId}/saved/profiles")
    suspend fun profile(@Path("userId") userId: String, @Body profileId: ProfileID): NoDataResult

    /**
     * Same path shape, with the subcategory id as the body.
     */
    @POST("/api/v2/users/{userId}/saved/subcategories")
    suspend fun subCategory(@Path("userId") userId: String, @Body subcategoryId: SubCatID): NoDataResult
}
