package pdb.app.profilebase.profile.reaction

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import pdb.app.common.UserViewModel
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.repo.profile.reaction.CommentBody
import pdb.app.repo.profile.reaction.ProfileUserReaction
import unnamed.ApiProvider
import unnamed.Logger3
import unnamed.LoadState
import unnamed.ProfileReactionApi
import unnamed.handleError
import unnamed.hasError

/**
 * The reactions (emoji or feeling with a comment) left on one profile, shown one per page in
 * ReactionCommentListActivity. The list can start from reactions the caller already had; more are
 * paged in by cursor. The page on screen is the "current" reaction that the menu (report, block,
 * delete) and the comment bar act on.
 */
class ProfileReactionCommentListViewModel : UserViewModel() {

    data class UiState(
        val reactionCommentList: List<ProfileUserReaction> = emptyList(),
        val startIndex: Int = 0,
        val loadState: LoadState = LoadState.NONE,
        val profile: ProfileItem? = null,
        val basicProfile: BasicProfile? = null,
        val showInputBar: Boolean = true,
    )

    private val api: ProfileReactionApi by lazy { ApiProvider.create(ProfileReactionApi::class.java) }

    private val state = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = state

    private var profileId: String? = null
    private var cursor: String? = null
    private var noMore = false
    private var loading = false
    private var current: ProfileUserReaction? = null
    private val reactions = mutableListOf<ProfileUserReaction>()

    /** Starts the list for profile [id]; [initial] are reactions the caller already shows. */
    fun start(id: String, basicProfile: BasicProfile?, initial: List<Any>?) {
        profileId = id
        reactions.clear()
        initial?.filterIsInstance<ProfileUserReaction>()?.let { reactions.addAll(it) }
        current = reactions.firstOrNull()
        state.value = UiState(
            reactionCommentList = reactions.toList(),
            startIndex = 0,
            loadState = if (reactions.isEmpty()) LoadState.LOADING else LoadState.SUCCESS,
            profile = reactions.firstOrNull()?.profile as? ProfileItem,
            basicProfile = basicProfile,
        )
        loadMore()
    }

    /** Loads the next page unless one is loading or all were loaded. */
    fun loadMore() {
        val id = profileId ?: return
        if (loading || noMore) return
        loading = true
        launch {
            try {
                val result = api.getReactions(id, cursor)
                if (result.error.hasError(false)) {
                    publish(LoadState.ERROR)
                    return@launch
                }
                cursor = result.data.cursor.nextCursor
                noMore = result.data.cursor.isNoMore
                val known = reactions.mapTo(HashSet()) { it.id }
                reactions.addAll(result.data.result.orEmpty().filter { it.id !in known })
                if (current == null) current = reactions.firstOrNull()
                publish(
                    when {
                        reactions.isEmpty() -> LoadState.EMPTY
                        noMore -> LoadState.NO_MORE
                        else -> LoadState.SUCCESS
                    }
                )
            } catch (e: Throwable) {
                Logger3.error(TAG, e)
                publish(LoadState.ERROR)
            } finally {
                loading = false
            }
        }
    }

    /** Loads again after an error. */
    fun retry() {
        noMore = false
        loadMore()
    }

    /** The reaction on screen changed. */
    fun select(reaction: ProfileUserReaction) {
        current = reaction
    }

    /** The reaction on screen, if any. */
    fun currentReaction(): ProfileUserReaction? = current

    /** Replies [text] to the reaction on screen. */
    fun comment(text: String) {
        val id = profileId ?: return
        val reaction = current ?: return
        if (text.isBlank()) return
        launch {
            try {
                api.replyToReaction(id, reaction.id, CommentBody(text.trim())).error.hasError()
            } catch (e: Throwable) {
                e.handleError()
                Logger3.error(TAG, e)
            }
        }
    }

    /** Deletes the user's own reaction on screen and drops it from the list. */
    fun deleteCurrent() {
        val id = profileId ?: return
        val reaction = current ?: return
        launch {
            try {
                if (api.deleteReaction(id, reaction.id).error.hasError()) return@launch
                removeWhere { it.id == reaction.id }
            } catch (e: Throwable) {
                Logger3.error(TAG, e)
            }
        }
    }

    /** Hides every reaction of the author of the reaction on screen. */
    fun hideCurrentAuthor() {
        val author = current?.user?.id ?: return
        removeWhere { it.user?.id == author }
    }

    private fun removeWhere(predicate: (ProfileUserReaction) -> Boolean) {
        reactions.removeAll(predicate)
        current = reactions.firstOrNull()
        publish(if (reactions.isEmpty()) LoadState.EMPTY else state.value?.loadState ?: LoadState.SUCCESS)
    }

    private fun publish(loadState: LoadState) {
        val old = state.value ?: UiState()
        state.value = old.copy(
            reactionCommentList = reactions.toList(),
            loadState = loadState,
            profile = old.profile ?: reactions.firstOrNull()?.profile as? ProfileItem,
        )
    }

    companion object {
        private const val TAG = "ReactionCommentList"
    }
}
