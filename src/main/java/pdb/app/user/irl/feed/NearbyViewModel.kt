/*
 * Loads and shows a list of nearby users: pages come from a cursor-based nearby API and are merged
 * into one state flow, from which a page status is derived together with a refresh flag. The init
 * block starts four collectors: compatibility relations for the user's type, the user's own
 * profile card, the status derivation (which also starts the first load), and reload events.
 * loadUsers owns the cursor, noMore and loadJob, and a reset cancels the running load and starts
 * again from a null cursor. Chat and like actions keep user ids in state sets while they run and
 * remove them when they end or fail.
 */
package pdb.app.user.irl.feed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.launch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.base.toast.showWarningMessage
import pdb.app.common.UserViewModel
import pdb.app.repo.user.OnlineLikeUserBody
import pdb.app.repo.user.User
import pdb.app.wording.R
import unnamed.Analytics2
import unnamed.DistanceFormatter
import unnamed.EventBus
import unnamed.IrlFeedViewModel
import unnamed.LikeUserApi
import unnamed.LoadState
import unnamed.AppContext
import unnamed.MeetChatUseCase
import unnamed.MyProfile
import unnamed.NearbyScreenState
import unnamed.NearbyUsersApi
import unnamed.PageState
import unnamed.ReloadEvent
import unnamed.ServiceFactory
import unnamed.RepositoryExecutor
import unnamed.UserItem2
import unnamed.ErrorHandler
import unnamed.coverUrl
import unnamed.handleError
import unnamed.loadStateFor

class NearbyViewModel : UserViewModel() {
    /**
     * Single source of screen data; every writer goes through update, so the init collectors and
     * loads change it atomically.
     */
    private val mutableState = MutableStateFlow(NearbyScreenState())
    val state: StateFlow<NearbyScreenState> = mutableState
    private val mutableStatus = MutableStateFlow(PageState.NONE)
    val status: StateFlow<PageState> = mutableStatus
    /**
     * While this is false, status stays REQUIRE_LOCATION whatever the list holds.
     */
    val refreshing = MutableLiveData(false)
    /**
     * Null means the first page; it is sent to the API as an empty string.
     */
    private var cursor: String? = null
    /**
     * Set when the server returns no next cursor; blocks all loads until a reset clears it.
     */
    private var noMore = false
    /**
     * Last non-null chat source from any page; likeUser requires it to be set.
     */
    private var chatSource: String? = null
    private var loadJob: Job? = null
    private var chatJob: Job? = null

    init {
        launch {
            // Emits only when both the relations map and the user's type exist and the map has an
            // entry for that type; collectLatest drops stale pairs.
            userContext.userConfigState.map { it.chatCompatibilityRelations }.filterNotNull()
                .combine(userContext.ensureUserInfo().filterNotNull().map { it.mbti() }.filterNotNull()) { relations, mbti ->
                    relations[mbti]
                }.filterNotNull().collectLatest { relations ->
                    mutableState.update {
                        // The description link is read from the config value at this moment, not
                        // observed.
                        it.copy(
                            relationMap = relations,
                            nearbyListDescriptionLink = userContext.userConfigState.value.urlConfig?.nearbyListDescriptionLink,
                        )
                    }
                }
        }
        launch {
            // The feed view model is shared through the user context: the attached one is reused,
            // or a new one is created and attached.
            userContext.ensureUserInfo().filterNotNull().combine(
                userContext.run { getAttachment(IrlFeedViewModel::class.java) ?: IrlFeedViewModel().also { attach(it) } }.feed
            ) { userInfo, feed ->
                val coverUrl =
                    feed?.irls?.firstOrNull()?.coverUrl() ?: userInfo.coverUrl()
                MyProfile(userInfo, coverUrl)
            }.collectLatest {
                mutableState.update { state ->
                    state.copy(
                        myProfile = it,
                        blurred = if (state.blurred != null) !it.user.isProUser() else null,
                    )
                }
            }
        }
        launch {
            refreshing.asFlow().combine(mutableState) { isRefreshing, state ->
                if (!isRefreshing || state.emptyLocation) {
                    PageState.REQUIRE_LOCATION
                } else {
                    // Error, empty and loading are only shown while the list is empty; with users
                    // present the list itself is shown (NONE).
                    if (state.users.isEmpty() && state.loadState == LoadState.ERROR) {
                        PageState.ERROR
                    } else if (state.users.isEmpty() && state.loadState == LoadState.EMPTY) {
                        PageState.EMPTY
                    } else if (state.users.isEmpty() && state.loadState == LoadState.LOADING) {
                        PageState.LOADING
                    } else {
                        PageState.NONE
                    }
                }
            }.collectLatest {
                mutableStatus.value = it
                // Starts the first page automatically; the guards in loadUsers keep this from
                // firing a second load while one runs or after the end.
                if (it == PageState.NONE && state.value.users.isEmpty()) {
                    loadUsers()
                }
            }
        }
        launch {
            // A reload event restarts paging from the first page.
            EventBus.watch {
                if (it is ReloadEvent) {
                    loadUsers(true)
                }
            }
        }
    }

    /**
     * Clears the location flag so status can leave REQUIRE_LOCATION, then reloads only if nothing
     * is listed yet.
     */
    fun reset() {
        mutableState.update {
            it.copy(emptyLocation = false)
        }
        if (state.value.users.isEmpty()) {
            loadUsers(true)
        }
    }

    fun loadUsers(requestReset: Boolean = false) {
        if (requestReset) {
            // Cancelling and nulling the job lets a reset always pass the active-job guard below.
            loadJob?.cancel()
            loadJob = null
            noMore = false
            cursor = null
        }
        // Without a reset, loads stop while location is missing or after an error that left the
        // list empty, so the auto-load cannot loop on failures.
        if (loadJob?.isActive == true || noMore || (!requestReset && state.value.emptyLocation) || (!requestReset && state.value.loadState == LoadState.ERROR && state.value.users.isEmpty())) {
            return
        }
        loadJob = launch {
            mutableState.update {
                it.copy(
                    loadState = LoadState.LOADING,
                    isRefreshing = it.isRefreshing || requestReset,
                )
            }
            try {
                val response = RepositoryExecutor.execute(NearbyUsersApi::class.java) {
                    getNearbyDetails(cursor.orEmpty(), LOAD_SIZE)
                }
                // Flagged before throwIfError so it survives the error path; the catch then sets
                // ERROR, but status shows REQUIRE_LOCATION.
                if (response.error.code == "E40653") {
                    mutableState.update {
                        it.copy(emptyLocation = true)
                    }
                }
                ErrorHandler.throwIfError(response.error)
                val data = response.data
                data.chatSource?.let {
                    chatSource = it
                }
                // Works on a copy; a client reset or the server's reset flag drops the old items.
                val originList = state.value.users.toMutableList()
                if (requestReset || data.reset == true) {
                    originList.clear()
                }
                // Decided before the cursor moves: a first page under 10 users asks for more, e.g.
                // 4 users with next cursor "x" triggers one more load, while an empty next cursor
                // sets noMore and that load returns at once.
                val retry = cursor == null && originList.isEmpty() && data.users.size < 10
                cursor = data.cursor.nextCursor
                noMore = cursor.isNullOrEmpty()
                // New items use the relation map as it is now; later relation updates do not remap
                // them.
                originList.addAll(data.users.toNearbyItems())
                mutableState.update {
                    it.copy(
                        loadState = if (noMore && originList.isNotEmpty()) {
                            LoadState.NO_MORE
                        } else {
                            originList.loadStateFor(
                                LoadState.SUCCESS
                            )
                        },
                        users = originList,
                        isRefreshing = false,
                        chatSource = chatSource ?: it.chatSource,
                        emptyLocation = false,
                        blurred = data.blurred ?: it.blurred,
                        blurredJumpLink = data.blurredJumpLink ?: it.blurredJumpLink
                    )
                }
                data.prompt.takeUnless { it.isNullOrEmpty() }?.let {
                    AppToast.showWarningMessage(it)
                }
                if (retry) {
                    // After 100 ms the retry goes through the normal guards of loadUsers.
                    launch {
                        delay(100)
                        loadUsers()
                    }
                }
            } catch (e: CancellationException) {
                // A load that a reset replaced ends here; its successor sets the state.
                throw e
            } catch (e: Throwable) {
                // Keeps the loaded users, so a failing next page only shows ERROR; with an empty
                // list only a reset loads again.
                mutableState.update {
                    it.copy(loadState = LoadState.ERROR, isRefreshing = false)
                }
            }
        }
    }

    /**
     * Image prefers the first recent IRL thumbnail; last seen is hidden unless the user shows
     * online, and age only when shown and above zero.
     */
    private fun List<User>.toNearbyItems(): List<UserItem2> {
        val relationMap = state.value.relationMap
        return map {
            UserItem2(
                id = it.id,
                url = it.latestIRLImages?.firstOrNull()?.safeThumbUrl ?: it.coverUrl(),
                lastSeen = it.lastSeen().takeIf { _ -> it.showOnline },
                type = it.mbti(),
                icon = it.genderStatus()?.icon?.picURL,
                age = it.ageStatus?.takeIf { status -> status.shown && status.age > 0 }?.age,
                distance = DistanceFormatter.format(it, AppContext.get()),
                region = it.region()?.shortDisplay,
                relation = relationMap[it.mbti()]
            )
        }
    }

    fun checkChatStatus(userId: String) {
        // Only one chat start runs; a new call cancels the previous one.
        chatJob?.cancel()
        chatJob = launch {
            MeetChatUseCase.meet(userId, { loadState ->
                mutableState.update {
                    it.copy(
                        startingChatIds = it.startingChatIds.toMutableSet().apply {
                            // The use case reports loading for this user; the id is in the set
                            // only while that is LOADING.
                            if (loadState == LoadState.LOADING) add(userId) else remove(userId)
                        },
                    )
                }
            }, chatSource) { _ ->
                Analytics2.track("meetNearbyUserChat")
                false
            }
        }.also { job ->
            job.invokeOnCompletion {
                // Runs on success, failure and cancellation, so an id is never left marked after
                // its job ends.
                mutableState.update {
                    it.copy(
                        startingChatIds = it.startingChatIds.toMutableSet().apply {
                            remove(userId)
                        },
                    )
                }
            }
        }
    }

    fun startLikeUser(userId: String) {
        // The id is added before the request and removed again if the request fails.
        mutableState.update {
            it.copy(
                likedUserIds = it.likedUserIds.toMutableSet().apply {
                    add(userId)
                }
            )
        }
        likeUser(userId)
    }

    private fun likeUser(userId: String) {
        launch {
            // Network call runs on IO; throwIfError makes a server error fail the whole job.
            withContext(Dispatchers.IO) {
                val response = ServiceFactory.retrofit()
                    .create(LikeUserApi::class.java)
                    .likeUser(OnlineLikeUserBody(userId, requireNotNull(chatSource)))
                ErrorHandler.throwIfError(response.error)
            }

            // Show success toast
            AppToast.showSuccessResource(R.string.online_interest_user_liked)
        }.invokeOnCompletion {
            // Any failure, including cancellation or a missing chat source, takes back the early
            // like before the error is handled.
            if (it != null) mutableState.update { s -> s.copy(likedUserIds = s.likedUserIds - userId) }
            it?.handleError()
        }
    }

    companion object {
        /**
         * Page size sent with each nearby request.
         */
        private const val LOAD_SIZE = 10
    }
}
