/*
 * Declares the IRL feature's Retrofit endpoints as suspend calls that wrap replies in Result,
 * ResultCursor or NoDataResult. These cover settings, track, feed filters, feed paging, posts,
 * comments, votes and user actions. Three default methods build request bodies and then delegate
 * to these endpoints, so callers don't shape maps or split strings themselves. updateIrlFilters
 * and updateLanguagesFilter both PUT the same filters path and differ only in body type.
 */
package unnamed

import pdb.app.network.IRLSettings
import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.EnableBody
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.irl.GenderBody
import pdb.app.repo.irl.IRLBody
import pdb.app.repo.irl.IRLCommentBody
import pdb.app.repo.irl.IRLCommentResult
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.irl.IRLFeedPreview
import pdb.app.repo.irl.IRLFiltersData
import pdb.app.repo.irl.IRLReadBody
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.irl.LanguagesFilter
import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.Option
import pdb.app.repo.irl.Story
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface IrlApi {
    @GET("/api/v2/users/{id}/irl")
    suspend fun getIrlSettings(@Path("id") id: String) : Result<IRLSettings>

    /**
     * Shares the settings path with the GET above; the EnableBody decides the new enabled state.
     */
    @PUT("/api/v2/users/{id}/irl")
    suspend fun setIrlEnabled(@Path("id") id: String, @Body body: EnableBody) : NoDataResult

    @GET("/api/v2/users/{userId}/irl_track")
    suspend fun getIrlTrack(@Path("userId") userId: String) : Result<IRLTrack>

    /**
     * Returns the stored track, so callers can take the server's copy instead of their own.
     */
    @PUT("/api/v2/users/{userId}/irl_track")
    suspend fun updateIrlTrack(@Path("userId") userId: String, @Body body: IRLTrack) : Result<IRLTrack>

    @DELETE("/api/v2/users/{userId}/irl_track")
    suspend fun deleteIrlTrack(@Path("userId") userId: String) : NoDataResult

    @GET("/api/v2/irl/feeds/filters")
    suspend fun getIrlFilters(@Query("tab") tab: String?) : Result<IRLFiltersData>

    /**
     * Each map entry pairs a filter id with an option id; selectFilterValue sends a single entry.
     */
    @PUT("/api/v2/irl/feeds/filters")
    suspend fun updateIrlFilters(@Body data: Map<String, String>, @Query("tab") tab: String?) : Result<IRLFiltersData>

    @PUT("/api/v2/irl/feeds/filters/lgbtq_confirm")
    suspend fun confirmLgbtq(@Body data: Map<String, Boolean>) : NoDataResult

    @PUT("/api/v2/irl/feeds/filters/gender_confirm")
    suspend fun setGenderConfirm(@Body data: GenderBody) : NoDataResult

    /**
     * saveLanguages sends a null tab, and Retrofit leaves a null query value out of the URL. Its
     * input "en, fr, " splits into ["en", "fr", ""], and the empty-string filter drops the last
     * item, so the body holds ["en", "fr"].
     */
    @PUT("/api/v2/irl/feeds/filters")
    suspend fun updateLanguagesFilter(
        @Body data: LanguagesFilter,
        @Query("tab") tab: String?
    ) : Result<IRLFiltersData>

    /**
     * The cursor must be non-null here, unlike the captions call. A null onlyAttractiveUser is
     * left out of the query, while attractiveUser is always sent.
     */
    @GET("api/v2/irl/feeds")
    suspend fun getIRLFeeds(
        @Query("nextCursor") nextCursor: String,
        @Query("attractiveUser") attractiveUser: Boolean = false,
        @Query("onlyAttractiveUser") onlyAttractiveUser: Boolean? = null
    ) : ResultCursor<List<IRLFeed>>

    @POST("/api/v2/irl")
    suspend fun createIrl( @Body irlBody: IRLBody ): Result<Story>

    @PUT("/api/v2/irl/{id}")
    suspend fun updateIrl( @Path("id") id: String, @Body irlBody: IRLBody ): Result<Story>

    @DELETE("/api/v2/irl/{id}")
    suspend fun deleteIrl( @Path("id") id: String): NoDataResult

    @POST("/api/v2/irl/{id}/comment")
    suspend fun commentIrl( @Path("id") id: String, @Body commentBody: IRLCommentBody) : Result<IRLCommentResult>

    @POST("/api/v2/irl/{id}/vote")
    suspend fun voteIrl( @Path("id") id: String) : Result<IRLCommentResult>

    @POST("/api/v2/irl/feeds/read")
    suspend fun markIrlRead( @Body body: IRLReadBody): NoDataResult

    /**
     * The cursor is nullable, so it can be left out of the query.
     */
    @GET("/api/v2/irl/captions")
    suspend fun getIrlCaptions(
        @Query("nextCursor") nextCursor: String?,
    ) : ResultCursor<List<String>>

    @GET("/api/v2/users/{userId}/irl_preview")
    suspend fun getIrlPreview(@Path("userId") userId: String) : Result<IRLFeedPreview>

    @POST("/api/v2/irl/users/{userId}/chat")
    suspend fun startChat(@Path("userId") userId: String) : NoDataResult

    @POST("/api/v2/irl/users/{userId}/react")
    suspend fun react(@Path("userId") userId: String) : NoDataResult

    /**
     * Answers the feed's first-use popup: "yes"/"no" answers the LGBTQ question, any other option
     * is the gender to show.
     */
    suspend fun confirmOption(option: Option): NoDataResult =
        if (option.id == "yes" || option.id == "no") {
            // Sends {"confirm": true} for "yes" and {"confirm": false} for "no".
            confirmLgbtq(mapOf("confirm" to (option.id == "yes")))
        } else {
            // Any other option id is passed unchanged as the gender body.
            setGenderConfirm(GenderBody(option.id))
        }

    /** Selects [setting] for [filter] on the filters of [tab]. */
    suspend fun selectFilterValue(tab: String?, filter: IRLFilter, setting: Option): Result<IRLFiltersData> =
        updateIrlFilters(mapOf(filter.id to setting.id), tab)

    /** Saves the language filter; [languages] are the ids joined by ", ". */
    suspend fun saveLanguages(languages: String): Result<IRLFiltersData> =
        updateLanguagesFilter(LanguagesFilter(languages.split(", ").filter { it.isNotEmpty() }), null)
}
