/*
 * Retrofit declarations for the category endpoints. Each suspend call returns a wrapper holding
 * data and an error, and the list calls are paged by nextCursor.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.repo.category.AllRecommendCategoriesItem
import pdb.app.repo.category.CategoryInfoData
import pdb.app.repo.category.RecommendCategoryData
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.Subcategory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** Categories: the recommended list, one category, its subcategories and items. */
interface CategoryApi {
    @GET("/api/v2/categories/recommend")
    suspend fun getAllRecommendCategories(): ResultCursor<List<AllRecommendCategoriesItem>>

    /**
     * A null type leaves the query parameter out, which categoriesFlow uses to ask for all kinds.
     */
    @GET("/api/v2/categories")
    suspend fun getCategories(@Query("type") type: String?): Result<RecommendCategoryData>

    @GET("/api/v2/categories/{categoryId}")
    suspend fun getCategory(@Path("categoryId") categoryId: String): Result<CategoryInfoData>

    /**
     * A null sort or cursor is left out of the query; a null cursor asks for the first page.
     */
    @GET("/api/v2/categories/{categoryId}/subcategories")
    suspend fun getSubcategories(@Path("categoryId") categoryId: String, @Query("sort") sort: String?, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Subcategory>>

    /**
     * Pages the same way as subcategories, but without a sort.
     */
    @GET("/api/v2/categories/{categoryId}/profiles")
    suspend fun getItems(@Path("categoryId") categoryId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Profile>>
}
