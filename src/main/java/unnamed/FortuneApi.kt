/*
 * Declares the Retrofit endpoints of the fortune-telling feature as suspend calls, each returning
 * the app's Result wrapper around its body type. Creating a fortune, reading one and fetching one
 * by id all answer with FortuneData. The status and configs calls take no arguments.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.subconscious.FeedbackBody
import pdb.app.repo.subconscious.FortuneBody
import pdb.app.repo.subconscious.FortuneData
import pdb.app.repo.subconscious.FortuneTokens
import pdb.app.repo.subconscious.QuestionCard
import pdb.app.repo.subconscious.SubconsciousConfigs
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FortuneApi {
    /** Whether the user has asked yet, and the latest fortune (resolved, read). */
    @GET("/api/v2/fortune_telling/status")
    suspend fun status(): Result<FortuneData>

    @GET("/api/v2/fortune_telling/configs")
    suspend fun getFortuneConfigs(): Result<SubconsciousConfigs>

    @POST("/api/v2/fortune_telling/fortunes")
    suspend fun createFortune(@Body body: FortuneBody): Result<FortuneData>

    /**
     * The payload type is nullable, so a caller must handle a success that carries no pending
     * fortune.
     */
    @GET("/api/v2/fortune_telling/fortunes/pending")
    suspend fun getPendingFortune(): Result<FortuneData?>

    /**
     * The path id here is a user id, unlike the fortune ids used by the other {id} routes.
     */
    @GET("/api/v2/users/{id}/question_tokens")
    suspend fun getQuestionTokens(@Path("id") userId: String): Result<FortuneTokens>

    @POST("/api/v2/fortune_telling/fortunes/{id}/read")
    suspend fun readFortune(@Path("id") fortuneId: String): Result<FortuneData>

    @GET("/api/v2/fortune_telling/fortunes/{id}")
    suspend fun getFortune(@Path("id") fortuneId: String): Result<FortuneData>

    /**
     * 获取问题库
     */
    @GET("/api/v2/fortune_telling/questions")
    suspend fun getQuestions(@Query("nextCursor") nextCursor: String?): ResultCursor<List<QuestionCard>>

    /**
     * Answers with NoDataResult, so only success or failure reaches the caller.
     */
    @POST("/api/v2/fortune_telling/fortunes/{id}/feedback")
    suspend fun submitFeedback(@Path("id") fortuneId: String, @Body body: FeedbackBody): NoDataResult
}
