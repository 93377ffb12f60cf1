/*
 * Wraps the user endpoints in one Retrofit service and adds paging over two follow lists. Each
 * collection of requestFollow or cancelFollow fetches the next page with the stored cursor,
 * appends it to that list's items and advances the cursor. It then publishes the whole list so far
 * into a StateFlow and emits only the new page as a PagingState. loadUser fills a third StateFlow
 * with a loading state, then a success or error state. follow toggles a relation, updates the item
 * in place and posts a RelationChangedEvent; most other methods send a request body straight to an
 * endpoint and return its raw result.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import pdb.app.network.IRLSettings
import pdb.app.network.Result
import pdb.app.network.ShownBody
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.OptionPickerListView
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.irl.IRLFiltersData
import pdb.app.repo.user.FollowRelationStatus
import pdb.app.repo.user.InstitutionBody
import pdb.app.repo.user.InstitutionData
import pdb.app.repo.user.LocaleLanguages
import pdb.app.repo.user.Moment
import pdb.app.repo.user.PronounBody
import pdb.app.repo.user.RelationshipTypeData
import pdb.app.repo.user.UpdateBioBody
import pdb.app.repo.user.UpdateFromBody
import pdb.app.repo.user.UpdateUsernameBody
import pdb.app.repo.user.User
import pdb.app.repo.user.UserData
import pdb.app.repo.user.UserId
import pdb.app.repo.user.UserInfo
import pdb.app.repo.user.UserItem
import pdb.app.repo.user.UserRegionData
import pdb.app.repo.user.UserRelation
import pdb.app.repo.user.WorkBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * A user's follow lists (following, followers, followed AI friends), following and blocking, and the
 * signed-in user's profile fields. Each instance keeps its own list state.
 */
class UserRepository {

    /** The endpoints behind this repository. */
    interface Api {
        /**
         * Retrofit leaves a null nextCursor out of the query, so the request asks for the first
         * page; the answer's cursor names the next one.
         */
        @GET("/api/v2/users/{userId}/following")
        suspend fun following(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<User>>

        @GET("/api/v2/users/{userId}/followers")
        suspend fun followers(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<User>>

        /**
         * Pages the same way as following, narrowed to users matching query.
         */
        @GET("/api/v2/users/{userId}/following/search")
        suspend fun searchFollowing(
            @Path("userId") userId: String,
            @Query("nextCursor") nextCursor: String?,
            @Query("query") query: String,
        ): ResultCursor<List<User>>

        @GET("/api/v2/users/{userId}/followers/search")
        suspend fun searchFollowers(
            @Path("userId") userId: String,
            @Query("nextCursor") nextCursor: String?,
            @Query("query") query: String,
        ): ResultCursor<List<User>>

        @GET("/api/v2/users/{userId}/moments")
        suspend fun userMoments(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Moment>>

        /**
         * Removes one moment from userId's list; the answer carries only an error part.
         */
        @DELETE("/api/v2/users/{userId}/moments/{momentId}")
        suspend fun hideMoment(@Path("userId") userId: String, @Path("momentId") momentId: String): NoDataResult

        /**
         * Takes no cursor, so loadFollowList treats the single answer as the whole list.
         */
        @GET("/api/v2/users/{userId}/following/ai_friends")
        suspend fun followedAIFriends(@Path("userId") userId: String): ResultCursor<List<AIFriendBean>>

        /**
         * Same path and answer type as UserService.getUserInfo; loadUser reads userInfo from the
         * data.
         */
        @GET("/api/v2/users/{userId}")
        suspend fun userInfo(@Path("userId") userId: String): Result<UserData>

        /**
         * Both shown switches send a ShownBody and get back the updated IRL settings.
         */
        @PUT("/api/v2/users/{userId}/irl/shown")
        suspend fun updateIrlShown(@Path("userId") userId: String, @Body body: ShownBody): Result<IRLSettings>

        @PUT("/api/v2/users/{userId}/irl/music_shown")
        suspend fun updateMusicShown(@Path("userId") userId: String, @Body body: ShownBody): Result<IRLSettings>

        /**
         * Follow and unfollow both answer with the new follow relation status, which follow reads.
         */
        @POST("/api/v2/users/{userId}/following")
        suspend fun follow(@Path("userId") userId: String, @Body target: UserId): Result<FollowRelationStatus>

        @DELETE("/api/v2/users/{userId}/following/{targetUserId}")
        suspend fun unfollow(@Path("userId") userId: String, @Path("targetUserId") targetUserId: String): Result<FollowRelationStatus>

        @POST("/api/v2/users/{userId}/block")
        suspend fun block(@Path("userId") userId: String, @Body target: UserId): Result<UserRelation>

        /**
         * The profile field PUTs from here on wrap one value in its body type and answer with only
         * an error part.
         */
        @PUT("/api/v2/users/{userId}/username")
        suspend fun username(@Path("userId") userId: String, @Body body: UpdateUsernameBody): NoDataResult

        @PUT("/api/v2/users/{userId}/bio")
        suspend fun bio(@Path("userId") userId: String, @Body body: UpdateBioBody): NoDataResult

        @PUT("/api/v2/users/{userId}/from")
        suspend fun from(@Path("userId") userId: String, @Body body: UpdateFromBody): NoDataResult

        @PUT("/api/v2/users/{userId}/pronouns")
        suspend fun pronouns(@Path("userId") userId: String, @Body body: PronounBody): NoDataResult

        @PUT("/api/v2/users/{userId}/voice")
        suspend fun voiceMessage(@Path("userId") userId: String, @Body body: VoiceMessageBody): NoDataResult

        /**
         * paperPlane goes as a query parameter; this DELETE sends no body.
         */
        @DELETE("/api/v2/users/{userId}/voice")
        suspend fun deleteVoiceMessage(@Path("userId") userId: String, @Query("paperPlane") paperPlane: Boolean): NoDataResult

        /**
         * The GET and PUT share a path and differ in their parameters; the PUT answers with the
         * stored institution.
         */
        @GET("/api/v2/users/{userId}/institution")
        suspend fun institution(@Path("userId") userId: String): Result<InstitutionData>

        @PUT("/api/v2/users/{userId}/institution")
        suspend fun institution(@Path("userId") userId: String, @Body body: InstitutionBody): Result<InstitutionData>

        @GET("/api/v2/users/{userId}/work")
        suspend fun work(@Path("userId") userId: String): Result<WorkBody>

        @PUT("/api/v2/users/{userId}/work")
        suspend fun work(@Path("userId") userId: String, @Body body: WorkBody): Result<WorkBody>

        /**
         * These act on "me", so they take no user id.
         */
        @PUT("/api/v2/users/me/location_enabled")
        suspend fun location(@Query("enabled") enabled: Boolean): Result<UserRegionData>

        @PUT("/api/v2/users/me/relationship_type")
        suspend fun relationshipType(@Query("selection") selection: String): Result<RelationshipTypeData>

        @PUT("/api/v2/users/{userId}/locale")
        suspend fun locale(@Path("userId") userId: String, @Body body: LocaleLanguages): NoDataResult
    }

    /**
     * Built from ApiProvider's Retrofit on first use and then kept for this instance.
     */
    val api: Api by lazy { ApiProvider.retrofit.create(Api::class.java) }

    /** Keeps [user] as the signed-in user's info, cached. */
    fun updateUser(user: UserInfo) = pdb.app.common.UserContext.current().setUserInfo(user, true)

    /**
     * Each list state is replaced with a new ResultState on every page load or error, never
     * mutated in place.
     */
    private val followingState = MutableStateFlow(ResultState<List<User>>())
    private val followersState = MutableStateFlow(ResultState<List<User>>())
    private val userState = MutableStateFlow(ResultState<UserInfo>())
    /**
     * Pages are appended in load order; a user returned on two pages appears twice.
     */
    private val followingItems = ArrayList<User>()
    private val followerItems = ArrayList<User>()
    /**
     * Null until a page arrives, so the first request asks for the first page; a failed request
     * leaves the cursor as it was, so a retry fetches the same page again.
     */
    private var followingCursor: String? = null
    private var followersCursor: String? = null

    /** The followers list loaded so far. */
    fun events(): StateFlow<ResultState<List<User>>> = followersState

    /** The following list loaded so far. */
    fun errors(): StateFlow<ResultState<List<User>>> = followingState

    /** The user whose lists these are. */
    fun status(): StateFlow<ResultState<UserInfo>> = userState

    /** User search across all users (when the list search is not limited to following or followers). */
    fun searchApi(): SearchApi = Search(api)

    /** Searches all users through the global user search. */
    interface SearchApi {
        suspend fun searchUsers(userId: String, query: String, nextCursor: String?): ResultCursor<List<User>>
    }

    private class Search(private val api: Api) : SearchApi {
        private val search by lazy { ApiProvider.retrofit.create(SearchUserApi::class.java) }

        /**
         * userId is not sent; a null cursor goes out as an empty string.
         */
        override suspend fun searchUsers(userId: String, query: String, nextCursor: String?): ResultCursor<List<User>> =
            search.searchGlobalUser(query, nextCursor.orEmpty())
    }

    /**
     * LOADING is published before the request so observers can show progress until the outcome
     * replaces it.
     */
    suspend fun loadUser(userId: String) {
        userState.value = ResultState(state = LoadState.LOADING)
        val result = api.userInfo(userId)
        // An empty error code counts as success even when data is null, which gives SUCCESS with a
        // null user.
        userState.value = if (result.error.code.isEmpty()) {
            ResultState(result.data?.userInfo, LoadState.SUCCESS)
        } else {
            ResultState(state = LoadState.ERROR)
        }
    }

    /** The next page of the users [userId] follows; the whole list so far also goes to [errors]. */
    fun requestFollow(userId: String): Flow<PagingState> = flow {
        // Each collection sends one request, so the flow is collected again to load the next page;
        // collections should not overlap, because they share the items and the cursor.
        val result = api.following(userId, followingCursor)
        // On failure the items and the cursor stay unchanged, and the state keeps the loaded list,
        // marked ERROR.
        if (result.error.code.isNotEmpty()) {
            followingState.value = ResultState(followingItems.toList(), LoadState.ERROR)
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        // A null page adds nothing, but the cursor and state still advance.
        val page = result.data.result.orEmpty()
        followingItems.addAll(page)
        followingCursor = result.data.cursor.nextCursor
        // Example: a first page of 20 with a next cursor gives 20 items and SUCCESS; a last page
        // of 5 with isNoMore gives 25 items and NO_MORE, and the emitted PagingState holds just
        // those 5.
        val state = if (result.data.cursor.isNoMore) LoadState.NO_MORE else LoadState.SUCCESS
        // toList publishes a copy, so pages appended later do not change a value observers already
        // hold.
        followingState.value = ResultState(followingItems.toList(), state)
        emit(PagingState(page, state))
    }

    /** The next page of [userId]'s followers; the whole list so far also goes to [events]. */
    fun cancelFollow(userId: String): Flow<PagingState> = flow {
        // Same steps as requestFollow, over the followers items, cursor and state.
        val result = api.followers(userId, followersCursor)
        if (result.error.code.isNotEmpty()) {
            followersState.value = ResultState(followerItems.toList(), LoadState.ERROR)
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        val page = result.data.result.orEmpty()
        followerItems.addAll(page)
        followersCursor = result.data.cursor.nextCursor
        val state = if (result.data.cursor.isNoMore) LoadState.NO_MORE else LoadState.SUCCESS
        followersState.value = ResultState(followerItems.toList(), state)
        emit(PagingState(page, state))
    }

    /** The AI friends [userId] follows, handed to [onResult]. */
    fun loadFollowList(userId: String, refresh: Boolean, onResult: (List<AIFriendBean>) -> Unit): Flow<PagingState> =
        flow {
            val result = api.followedAIFriends(userId)
            // Runs before the code check; the flow then emits ERROR on its own when the code is
            // non-empty.
            result.error.handleError(refresh)
            if (result.error.code.isNotEmpty()) {
                emit(PagingState(null, LoadState.ERROR))
                return@flow
            }
            val list = result.data.result.orEmpty()
            // onResult runs before the emit, so the callback sees the list before the collector
            // does.
            onResult(list)
            // One page holds the whole list.
            emit(PagingState(list, LoadState.NO_MORE))
        }

    /**
     * Follows [item] for [myUid], or unfollows when already following (a friend, or requested). Returns the new
     * follow status ("following", "requested", "none"), or null when the request failed.
     */
    suspend fun follow(myUid: String, item: UserItem, position: Int): String? {
        // Without an id no request is sent and the result is null.
        val targetId = item.id ?: return null
        // friends and requested count as following, so the call unfollows; any other status, null
        // included, follows.
        val following = item.followStatus() in setOf("following", "friends", "requested")
        val result = if (following) api.unfollow(myUid, targetId) else api.follow(myUid, UserId(targetId))
        // When handleError reports true, the item and the event bus are left untouched.
        if (result.error.handleError()) return null
        val status = result.data?.followRelationStatus ?: return null
        // The item is updated before the event is posted, so listeners reading it see the new
        // status; position lets a list rebind only that row.
        item.updateRelationState(status, null)
        EventBus.post(RelationChangedEvent(targetId, status, position))
        return status
    }

    /**
     * Same toggle as follow, under a second name.
     */
    suspend fun updateFollowState(myUid: String, item: UserItem, position: Int): String? = follow(myUid, item, position)

    suspend fun followUser(myUid: String, item: UserItem, position: Int): String? = follow(myUid, item, position)

    /**
     * Returns the raw result; nothing here updates items or posts an event.
     */
    suspend fun blockUser(userId: String, targetUserId: String): Result<UserRelation> = api.block(userId, UserId(targetUserId))

    suspend fun updateUsername(userId: String, username: String): NoDataResult = api.username(userId, UpdateUsernameBody(username))

    suspend fun updateBio(userId: String, bio: String): NoDataResult = api.bio(userId, UpdateBioBody(bio))

    suspend fun updateFrom(userId: String, from: String): NoDataResult = api.from(userId, UpdateFromBody(from))

    suspend fun updatePronoun(userId: String, selected: List<OptionPickerListView.Option>): NoDataResult =
        api.pronouns(userId, PronounBody(selected.map { it.name() }))

    suspend fun loadInstitution(userId: String): Result<InstitutionData> = api.institution(userId)

    /**
     * graduationYear is passed by name; the other body fields are positional.
     */
    suspend fun updateInstitution(userId: String, educationLevel: String, institution: String, graduationYear: Int): Result<InstitutionData> =
        api.institution(userId, InstitutionBody(educationLevel, institution, graduationYear = graduationYear))

    suspend fun loadWork(userId: String): Result<WorkBody> = api.work(userId)

    suspend fun updateWork(userId: String, job: String, company: String): Result<WorkBody> = api.work(userId, WorkBody(job, company))

    suspend fun updateLocation(enabled: Boolean): Result<UserRegionData> = api.location(enabled)

    /** Sets one IRL feed filter ([filterId] = [setting]) of [tab]; the answer holds the tab's filters. */
    suspend fun updateIRLFilter(filterId: String, setting: String, tab: String?): Result<IRLFiltersData> =
        ApiProvider.retrofit.create(IrlApi::class.java).updateIrlFilters(mapOf(filterId to setting), tab)

    /**
     * selection goes as a query parameter on the "me" endpoint.
     */
    suspend fun updateRelationshipType(selection: String): Result<RelationshipTypeData> = api.relationshipType(selection)

    suspend fun updateLocale(userId: String, languages: LocaleLanguages): NoDataResult = api.locale(userId, languages)
}

/** My voice introduction: the uploaded clip's metadata, and whether it also flies as a paper plane. */
data class VoiceMessageBody(val audios: List<String>, val paperPlane: Boolean)
