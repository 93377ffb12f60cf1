/*
 * Retrofit interface for the community feed endpoints: each suspending call issues a GET and
 * returns the results wrapped in pdb.app.network.Result. Paged calls take the nextCursor from the
 * previous response and a limit. Retrofit leaves a null nextCursor out of the query string
 * entirely.
 */
package unnamed

import pdb.app.repo.community.FeedsData
import pdb.app.repo.community.SortedFeedsData
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FeedApi {
    /**
     * Sends only the page size; this call takes no cursor, so it cannot page further.
     */
    @GET("/api/v2/community/feeds")
    suspend fun getHomeFeeds(
        @Query("limit") limit: Int = DEFAULT_PAGE_SIZE
    ): pdb.app.network.Result<FeedsData>

    /** fetch the posts of a board */
    @GET("/api/v2/community/boards/{boardId}/posts")
    suspend fun getBoardPosts(
        @Path("boardId") boardId: String,
        @Query("sort") sort: String,
        @Query("nextCursor") nextCursor: String?,
        @Query("range") range: String,
        @Query("limit") limit: Int
    ): pdb.app.network.Result<SortedFeedsData>

    /** fetch the community region feed */
    @GET("/api/v2/community/region_feeds/v2")
    suspend fun getHomeRegionFeeds(
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = DEFAULT_PAGE_SIZE
    ): pdb.app.network.Result<FeedsData>

    /** fetch the community following feed */
    @GET("/api/v2/community/feeds/following")
    suspend fun getFollowFeeds(
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = DEFAULT_PAGE_SIZE
    ): pdb.app.network.Result<FeedsData>

    /**
     * Requests the latest-feeds path and pages the same way as getFollowFeeds.
     */
    @GET("/api/v2/community/feeds/latest")
    suspend fun getFollowBoardsFeeds(
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = DEFAULT_PAGE_SIZE
    ): pdb.app.network.Result<FeedsData>

    companion object {
        // Default limit for every call here except getBoardPosts, which needs an explicit limit.
        private const val DEFAULT_PAGE_SIZE = 10
    }
}
