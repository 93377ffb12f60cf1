/*
 * Declares Retrofit suspend endpoints for search: top results, profiles, category, board, user and
 * subcategory searches, plus hot queries and suggestions. Each function performs one GET. A null
 * @Query argument is left out of the URL, and @Path ids are placed into the path. Paged calls take
 * nextCursor and limit; the caller passes on the cursor from the previous page to get the next
 * one. Results come back either wrapped in Result or ResultCursor, or as dedicated result types.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.personality.api.PlanetFiltersResult
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.Subcategory
import pdb.app.search.bean.HotWord
import pdb.app.search.bean.HotWordResult
import pdb.app.search.bean.SearchBoardResult
import pdb.app.search.bean.SearchSubCatProfileResult
import pdb.app.search.bean.SearchSubCatResult
import pdb.app.search.bean.SearchSuggestion
import pdb.app.search.bean.SearchSuggestionResult
import pdb.app.search.bean.SearchUserResult
import pdb.app.search.bean.TopSearchProfileResult
import pdb.app.search.bean.TopSearchResult

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SearchApi {

    /**
     * A null query leaves the parameter out of the request entirely.
     */
    @GET("/api/v2/search/top")
    suspend fun searchTop(@Query("query") query: String?): TopSearchResult

    /**
     * nextCursor defaults to "0" to request the first page. pid and catID are sent only when
     * non-null, which narrows the search.
     */
    @GET("/api/v2/search/profiles")
    suspend fun searchProfiles(
        @Query("query") query: String?,
        @Query("limit") limit: Int = 10,
        @Query("nextCursor") nextCursor: String = "0",
        @Query("pid") profileId: String? = null,
        @Query("catID") categoryId: String? = null,
    ): TopSearchProfileResult

    /////////////////CATEGORY//////////////////
    @GET("/api/v2/search/filters")
    suspend fun searchFilters(): Result<PlanetFiltersResult>

    /**
     * Returns up to limit suggestions (5 by default) for the given category.
     */
    @GET("/api/v2/search/categories/{id}/suggestion")
    suspend fun searchCategorySuggestions(
        @Path("id") categoryId: String,
        @Query("query") query: String?,
        @Query("limit") limit: Int = 5
    ): Result<List<SearchSuggestion>>

    @GET("/api/v2/search/categories/{id}/hot_queries")
    suspend fun searchCategoryHotQueries(@Path("id") categoryId: String): Result<List<HotWord>>

    /**
     * Unlike searchProfiles, a null nextCursor here drops the parameter instead of sending "0".
     */
    @GET("/api/v2/search/categories/{id}/subcategories")
    suspend fun searchCategorySubcategories(
        @Path("id") categoryId: String,
        @Query("query") query: String?,
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = 10
    ): ResultCursor<List<Subcategory>>

    /**
     * Paged through ResultCursor. Pass the returned cursor back in as nextCursor for the next
     * page.
     */
    @GET("/api/v2/search/categories/{id}/profiles")
    suspend fun searchCategoryProfiles(
        @Path("id") categoryId: String,
        @Query("query") query: String?,
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = 10,
    ): ResultCursor<List<Profile>>

    /////////////////BOARD//////////////////
    @GET("/api/v2/search/boards")
    suspend fun searchBoard(
        @Query("query") query: String?,
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = 10
    ): SearchBoardResult


    /**
     * Pages like searchBoard: a null cursor omits the parameter, and the default limit is 10.
     */
    @GET("/api/v2/search/users")
    suspend fun searchUser(
        @Query("query") query: String?,
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = 10
    ): SearchUserResult


    /////////////////SUBCATEGORY//////////////////
    @GET("/api/v2/search/subcategories/{id}/profiles")
    suspend fun searchProfileOnSubCat(
        @Path("id") subCatId: String,
        @Query("query") query: String?,
        @Query("nextCursor") nextCursor: String = "0",
        @Query("limit") limit: Int = 10
    ): SearchSubCatProfileResult

    /**
     * 搜索子类别列表
     */
    @GET("/api/v2/search/subcategories")
    suspend fun searchSubCat(
        @Query("query") query: String?,
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = 10
    ): SearchSubCatResult

    /**
     * Global hot queries; it takes no parameters.
     */
    @GET("/api/v2/search/hot_queries")
    suspend fun searchHotQueries(): HotWordResult

    @GET("/api/v2/search/subcategories/{id}/hot_queries")
    suspend fun searchSubcategoryHotQueries(@Path("id") subCatId: String): HotWordResult

    /**
     * Same as the category suggestions call, but scoped to a subcategory and wrapped in
     * ResultCursor.
     */
    @GET("/api/v2/search/subcategories/{id}/profiles/suggestion")
    suspend fun searchSubcategorySuggestions(
        @Path("id") subCatId: String,
        @Query("query") query: String?,
        @Query("limit") limit: Int = 5
    ): ResultCursor<List<SearchSuggestion>>

    /**
     * Suggestions across all types, up to 5 by default; a null query is omitted.
     */
    @GET("/api/v2/search/suggestion/v2")
    suspend fun searchSuggestionsV2(
        @Query("query") query: String?,
        @Query("limit") limit: Int = 5
    ): SearchSuggestionResult
}
