/*
 * Backs a screen of online users tied to a profile or subcategory source. It pages users in
 * through observeUsers, keeps header, like and chat-start flags in one UiState flow, and builds a
 * separate short summary in summaryFlow. The first page, fetched with no cursor, also supplies the
 * header, and likeUser and startChat pass on its chatSource; likeUser fails if no header has been
 * loaded. Likes and the header's hobby status are changed before the network call and put back
 * when handleError reports a refusal or the call throws. Thrown errors then go to reportError.
 */
package pdb.app.profilebase.onlines

import android.content.Context
import android.content.Intent
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import com.safedk.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.loadingState
import pdb.app.base.ui.noMoreState
import pdb.app.base.ui.successState
import pdb.app.common.UserContext
import pdb.app.repo.collections.ProfileID
import pdb.app.repo.collections.SubCatID
import pdb.app.repo.collections.CollectedStatus
import pdb.app.repo.user.FeelingStatus
import pdb.app.repo.user.HobbyStatus
import pdb.app.repo.user.OnlineLikeUserBody
import pdb.app.repo.user.UserItem
import pdb.app.wording.R
import unnamed.AppContextProvider
import unnamed.ApiProvider
import unnamed.ChangeTracker
import unnamed.ChatStarter
import unnamed.LoadState
import unnamed.OnlineUserApi
import unnamed.ResourceApi
import unnamed.OnlineSource
import unnamed.SummaryState
import unnamed.getTranslation
import unnamed.handleError
import unnamed.loadStateOf
import unnamed.reportError
import unnamed.withValue

class OnlineUserInterestViewModel : HappyBubbleViewModel() {
    /**
     * Header content taken from the first page of fetchDetail. hobbyStatus is the part
     * refreshStatus changes, and chatSource is the provider passed on when liking a user or
     * starting a chat.
     */
    data class HeaderInfo(
        val chatSource: String?,
        val coverUrl: String?,
        val title: String?,
        val caption: String?,
        val hobbyStatus: HobbyStatus?,
        val footer: String?,
        val descLink: String?,
    )

    /**
     * Single snapshot observed through uiStateFlow. likedUserIds and startingChatIds hold user ids
     * that are marked before a request finishes and removed on refusal, failure or completion.
     */
    data class UiState(
        val headerInfo: ChangeTracker<HeaderInfo?> = ChangeTracker.createEmptyState(),
        val loadState: LoadState = LoadState.NONE,
        val likedUserIds: Set<String> = setOf(),
        val startingChatIds: Set<String> = setOf(),
    )

    /**
     * Replaced as a whole by loadSummary. Its users list doubles as a cache, so a later emission
     * can reuse it instead of fetching again.
     */
    private val summaryState = MutableStateFlow(SummaryState())
    val summaryFlow: StateFlow<SummaryState> = summaryState
    private val uiState = MutableStateFlow(UiState())
    val uiStateFlow: StateFlow<UiState> = uiState
    /**
     * Cursor for the next fetchDetail page. Null or empty means the next fetch is the first page,
     * which also rebuilds the header.
     */
    private var nextCursor: String? = null
    /**
     * Every user fetched so far, in page order. It is only appended to, and it is copied into
     * usersLive after each page.
     */
    private val users = ArrayList<UserItem>()
    // Set once the last page has been loaded (no next cursor)
    private var hasMore = false
    /**
     * The current startChat coroutine, cancelled when another chat is started so only the latest
     * request runs.
     */
    private var pendingJob: Job? = null

    fun openDetails(
        context: Context,
        source: OnlineSource,
        sourceId: String,
        title: String? = null,
    ) {
        // The detail activity reads these three extras by key; title may be null.
        startActivitySafely(context, Intent(context, OnlineUserInterestDetailsActivity::class.java).apply {
            putExtra("sourceType", source)
            putExtra("id", sourceId)
            putExtra("title", title)
        })
    }

    private fun startActivitySafely(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        // A null intent is only logged, not started.
        if (intent == null) return
        context.startActivity(intent)
    }

    /**
     * Reads the value and writes the result in two steps. Unlike MutableStateFlow.update, which
     * several methods here use, it does not retry when another writer changes the state in
     * between.
     */
    private fun updateState(update: (UiState) -> UiState) {
        uiState.value = update(uiState.value)
    }

    fun refreshStatus(pdbResource: OnlineSource, id: String) {
        // Other sources have no collection status to refresh, so the call does nothing for them.
        if (pdbResource != OnlineSource.Profile && pdbResource != OnlineSource.Subcategory) return
        launch {
            val newHeaderInfo = uiState.value.headerInfo ?: return@launch
            // With no header loaded yet there is nothing to change, so no request is sent.
            val newValue = newHeaderInfo.value ?: return@launch
            // The new hobbyStatus, holding CollectedStatus(false, true), is shown before the
            // request. newValue keeps the previous header for rollback.
            updateState {
                it.copy(
                    headerInfo = it.headerInfo.withValue(newValue.copy(
                        hobbyStatus = newValue.hobbyStatus?.copy(CollectedStatus(false, true))
                    ))
                )
            }
            // refused is handleError's result for the API error. For any source besides Profile
            // and Subcategory it is false.
            val refused = try {
                withContext(Dispatchers.IO) {
                    val apiService = ApiProvider.getApi().create(ResourceApi::class.java)
                    when (pdbResource) {
                        OnlineSource.Profile -> {
                            handleError(apiService.profile(
                                userId = UserContext.currentUserId(),
                                profileId = ProfileID(id)
                            ).error)
                        }

                        OnlineSource.Subcategory -> {
                            handleError(apiService.subCategory(
                                userId = UserContext.currentUserId(),
                                subcategoryId = SubCatID(id)
                            ).error)
                        }

                        else -> false
                    }
                }
            } catch (e: Throwable) {
                // Puts the earlier header back, then rethrows so invokeOnCompletion hands the
                // error to reportError.
                updateState { it.copy(headerInfo = it.headerInfo.withValue(newValue)) }
                throw e
            }
            // On success the header set above is kept as is.
            if (refused) {
                updateState { it.copy(headerInfo = it.headerInfo.withValue(newValue)) }
            }
        }.invokeOnCompletion { if (it != null) reportError(it) }
    }

    fun startChat(userId: String) {
        // Cancelling the previous job runs its completion handler, which clears that user's id
        // from startingChatIds.
        pendingJob?.cancel()
        pendingJob = launch {
            val provider = uiState.value.headerInfo.value?.chatSource
            // The callback adds the id while the state is LOADING and removes it for any other
            // state.
            ChatStarter.startChatWithState(userId, { state ->
                uiState.update {
                    when (state) {
                        LoadState.LOADING -> it.copy(
                            startingChatIds = it.startingChatIds + userId
                        )

                        else -> it.copy(
                            startingChatIds = it.startingChatIds - userId
                        )
                    }
                }
            }, provider)
        }.also {
            // Runs on normal end, failure or cancellation, so an id is never left in
            // startingChatIds after its job ends.
            it.invokeOnCompletion {
                uiState.update {
                    it.copy(
                        startingChatIds = it.startingChatIds - userId
                    )
                }
            }
        }
    }

    fun likeUser(userItem: UserItem) {
        launch {
            uiState.update {
                // A null id is recorded as the empty string, which is the same key removed on
                // rollback.
                it.copy(
                    likedUserIds = it.likedUserIds + userItem.id.orEmpty()
                )
            }
            // Load state is recomputed by loadStateOf from the users loaded so far.
            updateState { it.copy(loadState = users.loadStateOf()) }
            val refused = try {
                withContext(Dispatchers.IO) {
                    val apiService = ApiProvider.getApi().create(OnlineUserApi::class.java)
                    val result = apiService.likeUser(OnlineLikeUserBody(
                        userItem.id.orEmpty(),
                        requireNotNull(uiState.value.headerInfo.value?.chatSource)
                    ))
                    handleError(result.error)
                }
            } catch (e: Throwable) {
                uiState.update { it.copy(likedUserIds = it.likedUserIds - userItem.id.orEmpty()) }
                throw e
            }
            // A refused like is told by handleError and the user is no longer marked as liked.
            if (refused) {
                uiState.update { it.copy(likedUserIds = it.likedUserIds - userItem.id.orEmpty()) }
                return@launch
            }
            AppToast.showSuccessResource(R.string.online_interest_user_liked)
        }.invokeOnCompletion { if (it != null) reportError(it) }
    }

    /**
     * A cold flow: each collection fetches at most one page, so the caller collects it again to
     * load the next. Example: a first page with next cursor "c2" stores it and leaves hasMore
     * false. A second page with no cursor sets hasMore true, and a third collection only emits
     * noMoreState with all users.
     */
    fun observeUsers(source: OnlineSource, sourceId: String) = flow PagingState@{
        if (hasMore) {
            emit(PagingState.noMoreState(users))
            return@PagingState
        }
        // loadState is set on uiState as well as emitted, so observers of either one see the fetch
        // start.
        updateState { it.copy(loadState = LoadState.LOADING) }
        emit(PagingState.loadingState())
        val result = withContext(Dispatchers.IO) {
            val apiService = ApiProvider.getApi().create(OnlineUserApi::class.java)
            apiService.fetchDetail(source.key, sourceId, cursor = nextCursor)
        }
        handleError(result.error, false)
        // Only the first page, fetched with no cursor, builds the header; later pages leave it
        // unchanged.
        if (nextCursor.isNullOrEmpty()) {
            updateState {
                val data = result.data
                // The title prefers the translated text and falls back to the plain title. The
                // caption is always the fixed string resource.
                val headerInfo = HeaderInfo(
                    chatSource = data.chatSource,
                    coverUrl = data.backgroundImage?.picURL,
                    title = data.titleI18n?.getTranslation() ?: data.title,
                    caption = AppContextProvider.getContext().getString(R.string.online_user_interest_title),
                    hobbyStatus = data.hobbyStatus,
                    footer = data.footer,
                    descLink = data.description?.targetLink
                )
                it.copy(headerInfo = it.headerInfo.withValue(headerInfo))
            }
        }
        nextCursor = result.data.cursor?.nextCursor
        // An empty or missing next cursor marks the end of the list.
        hasMore = nextCursor.isNullOrEmpty()
        val newUsers = result.data.users ?: emptyList()
        users.addAll(newUsers)
        // LiveData receives a copy, so later appends to users do not change the list it already
        // holds. setValue must run on the main thread, and withContext returns here to the
        // collector's context, so the collector must be on the main thread.
        usersLive.value = users.toList()
        updateState { it.copy(loadState = users.loadStateOf()) }
        // Only the newly fetched page is emitted, while usersLive carries the whole list.
        emit(PagingState.successState(newUsers))
    }

    private val usersLive = MutableLiveData<List<UserItem>?>(listOf())
    val usersLiveData: LiveData<List<UserItem>?> = usersLive

    fun loadSummary(source: OnlineSource, sourceId: String, title: String?) {
        launch {
            // Maps the user info to whether the relationship status differs from the default.
            // distinctUntilChanged makes the block below run only when that answer changes.
            UserContext.getInstance().ensureUserInfoState().map {
                it?.relationshipStatus?.id != FeelingStatus.defaultStatus().status
            }.distinctUntilChanged().collect {
                when {
                    // A non-default status empties the summary without fetching.
                    it -> summaryState.value =
                        summaryState.value.copy(loadState = LoadState.EMPTY)
                    // Users already fetched are reused, so a return to the default status does not
                    // fetch again.
                    summaryState.value.users.isNotEmpty() -> summaryState.value =
                        summaryState.value.copy(loadState = LoadState.SUCCESS)
                    else -> {
                        val result = withContext(Dispatchers.IO) {
                            val apiService = ApiProvider.getApi().create(OnlineUserApi::class.java)
                            apiService.fetchSummary(source.key, sourceId)
                        }
                        handleError(result.error, false)
                        result.data.users.let { users ->
                            val summaryUsers = users.take(3)
                            val summaryTitle = title ?: AppContextProvider.getContext().run {
                                getString(R.string.online_user_interest_title)
                            }
                            val thumbnails = users.drop(3).map {
                                // Each thumbnail is the first IRL image's thumbnail, else the
                                // cover URL, else an empty string, so the list keeps one entry per
                                // user.
                                it.latestIRLImages()?.firstOrNull()?.safeThumbUrl ?: it.coverUrl() ?: ""
                            }.takeIf { it.isNotEmpty() }
                            SummaryState(
                                users = summaryUsers,
                                caption = summaryTitle,
                                thumbnails = thumbnails,
                                loadState = users.loadStateOf(LoadState.SUCCESS),
                                captionStyle = if (source == OnlineSource.Profile)
                                    Color.Black.copy(alpha = 0.3F) else null,
                                captionStartStyle = if (source == OnlineSource.Profile)
                                    Color.White.copy(alpha = 0.6F) else null,
                                captionEndStyle = if (source == OnlineSource.Profile)
                                    Color.White else null,
                                iconStartStyle = if (source == OnlineSource.Profile)
                                    Color(0x4dffffff) else null,
                                iconEndStyle = if (source == OnlineSource.Profile)
                                    Color(0x99ffffff) else null
                            )
                        }.let {
                            summaryState.value = it
                        }
                    }
                }
            }
        }
    }
}
