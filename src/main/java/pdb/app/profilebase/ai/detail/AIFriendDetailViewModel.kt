package pdb.app.profilebase.ai.detail

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.common.UserViewModel
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.ai.PreCheckBody
import unnamed.AiFriendApi
import unnamed.ApiProvider
import unnamed.Logger3
import unnamed.ChangeTracker
import unnamed.EventBusPoster
import unnamed.FollowEvent
import unnamed.LoadState
import unnamed.PostService
import unnamed.ResultItem
import unnamed.hasError

/**
 * An AI friend's page (FragmentAIFriendDetail): the friend ([UiState.aiFriend]), its replies in
 * the community paged by [observeReplies], following it, and the pre-check before the user adopts
 * (creates their own copy of) the friend.
 */
class AIFriendDetailViewModel : UserViewModel() {

    /**
     * Every field is a [ChangeTracker], so the screen handles each change once: [loadState] is the
     * blocking dialog (RESET closes the screen), [initState] the first load of the page, [moments]
     * the replies loaded so far, and [preCheckFailed] turns true when adopting is not allowed.
     */
    data class UiState(
        val loadState: ChangeTracker<LoadState> = ChangeTracker.createEmptyState(LoadState.NONE),
        val initState: ChangeTracker<LoadState> = ChangeTracker.createEmptyState(LoadState.NONE),
        val aiFriend: ChangeTracker<AIFriendBean?> = ChangeTracker.createEmptyState(null),
        val moments: ChangeTracker<List<ResultItem>> = ChangeTracker.createEmptyState(emptyList()),
        val preCheckFailed: ChangeTracker<Boolean> = ChangeTracker.createEmptyState(false),
    )

    private val api: AiFriendApi by lazy { ApiProvider.create(AiFriendApi::class.java) }
    private val posts: PostService by lazy { ApiProvider.create(PostService::class.java) }

    private val state = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = state

    private var cursor: String? = null
    private var noMore = false
    private val moments = mutableListOf<ResultItem>()

    /** Loads the friend [id]; the page shows loading only when nothing was shown yet. */
    fun loadDetail(id: String) {
        launch {
            if (state.value.aiFriend.data == null) {
                state.value = state.value.let { it.copy(initState = it.initState.update(LoadState.LOADING)) }
            }
            try {
                val result = api.aIFriendDetail(id)
                if (result.error.hasError()) {
                    state.value = state.value.let { it.copy(initState = it.initState.update(LoadState.ERROR)) }
                    return@launch
                }
                val friend = result.data?.communityAIFriend
                state.value = state.value.let {
                    it.copy(
                        aiFriend = it.aiFriend.update(friend),
                        initState = it.initState.update(if (friend == null) LoadState.EMPTY else LoadState.SUCCESS),
                    )
                }
            } catch (e: Throwable) {
                Logger3.error(TAG, e)
                state.value = state.value.let { it.copy(initState = it.initState.update(LoadState.ERROR)) }
            }
        }
    }

    /** Starts the replies again from the first page (pull to refresh, retry). */
    fun reset() {
        cursor = null
        noMore = false
        moments.clear()
    }

    /**
     * The next page of the friend's replies; the page is also kept in [UiState.moments]. Errors
     * end the page as ERROR with the cursor kept.
     */
    fun observeReplies(id: String): Flow<PagingState> = flow {
        if (noMore) {
            emit(PagingState(null, LoadState.NO_MORE))
            return@flow
        }
        val result = posts.postRepliesOfUser(id, cursor)
        if (result.error.hasError(false)) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        val data = result.data
        if (data == null) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        noMore = data.cursor.isNoMore
        cursor = data.cursor.nextCursor
        val page = data.postComments.orEmpty().filterIsInstance<ResultItem>()
        moments += page
        state.value = state.value.let { it.copy(moments = it.moments.update(moments.toList())) }
        emit(
            PagingState(
                page,
                when {
                    moments.isEmpty() -> LoadState.EMPTY
                    noMore -> LoadState.NO_MORE
                    else -> LoadState.SUCCESS
                },
            )
        )
    }.catch { e ->
        Logger3.error(TAG, e)
        emit(PagingState(null, LoadState.ERROR))
    }

    /**
     * Follows the friend, or unfollows it when followed; the change shows at once, and is announced
     * (FollowEvent) to the AI friend lists, as AIFriendAPIModel.follow does.
     */
    fun toggleFollow() {
        val friend = state.value.aiFriend.data ?: return
        val follow = !friend.isFollowed()
        friend.setFollowed(follow)
        state.value = state.value.let { it.copy(aiFriend = it.aiFriend.update(friend)) }
        EventBusPoster.post(FollowEvent(friend.id, follow))
        launch {
            try {
                val result = if (follow) api.follow(friend.id) else api.unfollow(friend.id)
                if (result.error.hasError()) {
                    friend.setFollowed(!follow)
                    state.value = state.value.let { it.copy(aiFriend = it.aiFriend.update(friend)) }
                    EventBusPoster.post(FollowEvent(friend.id, !follow))
                }
            } catch (e: Throwable) {
                Logger3.error(TAG, e)
                friend.setFollowed(!follow)
                state.value = state.value.let { it.copy(aiFriend = it.aiFriend.update(friend)) }
                EventBusPoster.post(FollowEvent(friend.id, !follow))
            }
        }
    }

    /**
     * Asks the server whether the user may adopt friend [id]. When allowed the friend is loaded
     * again; otherwise [UiState.preCheckFailed] turns true and the screen explains why.
     */
    fun preCheckAndLoad(id: String) {
        launch {
            state.value = state.value.let { it.copy(loadState = it.loadState.update(LoadState.LOADING)) }
            try {
                val result = api.preCheck(PreCheckBody(id))
                val pass = !result.error.hasError() && result.data?.pass == true
                state.value = state.value.let {
                    it.copy(
                        loadState = it.loadState.update(if (pass) LoadState.SUCCESS else LoadState.ERROR),
                        preCheckFailed = it.preCheckFailed.update(!pass),
                    )
                }
                if (pass) loadDetail(id)
            } catch (e: Throwable) {
                Logger3.error(TAG, e)
                state.value = state.value.let { it.copy(loadState = it.loadState.update(LoadState.ERROR)) }
            }
        }
    }

    companion object {
        private const val TAG = "AIFriendDetail"
    }
}
