/*
 * Retrofit endpoints for community boards: searching and browsing by type, joining and leaving,
 * followed boards, board pages and requests for new boards. Paged calls take a nextCursor, which
 * Retrofit leaves out of the URL when it is null.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.ID
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.board.BasicBoardInfoResult
import pdb.app.repo.board.Board
import pdb.app.repo.board.BoardDetailData
import pdb.app.repo.board.BoardJoinMessage
import pdb.app.repo.board.BoardSourceReqBody
import pdb.app.repo.board.BoardTypesData
import pdb.app.repo.board.BoardWrap
import pdb.app.repo.board.BoardsByTypeData
import pdb.app.repo.board.FollowedBoardData
import pdb.app.repo.board.JoinBoardInfo
import pdb.app.repo.board.JoinBoardResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Community boards: explore, join and leave, followed boards, board pages. */
interface BoardApi {
    /**
     * Four calls read one board under different sub-paths (info, detail, the bare board path and
     * join_info), and each returns its own result type.
     */
    @GET("/api/v2/community/boards/{boardId}/info")
    suspend fun getBoardInfo(@Path("boardId") boardId: String): Result<BoardWrap>

    /** Boards whose name matches [query]; with [userId], only the boards that user joined. */
    @GET("/api/v2/community/search/boards")
    suspend fun fetchBoards(@Query("query") query: String?, @Query("nextCursor") nextCursor: String?, @Query("userID") userId: String? = null): ResultCursor<List<Board>>

    @GET("/api/v2/community/board_types")
    suspend fun getBoardTypes(@Query("withDefault") withDefault: Boolean): Result<BoardTypesData>

    @GET("/api/v2/community/board_types/{typeId}/boards")
    suspend fun getBoardsByType(@Path("typeId") typeId: String, @Query("nextCursor") nextCursor: String?): Result<BoardsByTypeData>

    /**
     * Leaving deletes the caller's own membership through the members/me path. Joining posts a
     * BoardJoinMessage to the members collection and returns a JoinBoardResult.
     */
    @DELETE("/api/v2/community/boards/{boardId}/members/me")
    suspend fun leaveBoard(@Path("boardId") boardId: String): NoDataResult

    @POST("/api/v2/community/boards/{boardId}/members")
    suspend fun joinBoard(@Path("boardId") boardId: String, @Body body: BoardJoinMessage): JoinBoardResult

    @GET("/api/v2/community/followed_boards")
    suspend fun getFollowedBoards(@Query("nextCursor") nextCursor: String?): Result<FollowedBoardData>

    /**
     * requestBoard and submitBoardSource post the same body type to the same board_sources
     * endpoint, and both get back a Result wrapping an ID.
     */
    @POST("/api/v2/community/board_sources")
    suspend fun requestBoard(@Body body: BoardSourceReqBody): Result<ID>

    @POST("/api/v2/community/board_sources")
    suspend fun submitBoardSource(@Body body: BoardSourceReqBody): Result<ID>

    @GET("/api/v2/community/boards/{boardId}/detail")
    suspend fun fetchBoard(@Path("boardId") boardId: String): Result<BoardDetailData>

    /**
     * Unlike the other board reads, this returns BasicBoardInfoResult directly instead of a
     * generic Result wrapper.
     */
    @GET("/api/v2/community/boards/{boardId}")
    suspend fun fetchBoardPage(@Path("boardId") boardId: String): BasicBoardInfoResult

    @GET("/api/v2/community/boards/{boardId}/join_info")
    suspend fun fetchBoardStatus(@Path("boardId") boardId: String): Result<JoinBoardInfo>
}
