/*
 * Backs a screen where the user picks a reaction icon for a profile, may add a comment, submits
 * it, and pages through or deletes their own earlier reactions. All UI data lives in one LiveData
 * of ReactionState, and every method replaces it with a modified copy. loadReactions has to run
 * first because it sets profileId: refreshReactions waits until it is set, and submitReaction and
 * deleteReaction read it without a check. Percentages are recomputed locally as if the selected
 * icon had one extra vote. When the view model is cleared without a successful submit, a changed
 * selection is handed to a user-level submission queue.
 */
package pdb.app.profilebase.profile.reaction

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.common.UserViewModel
import pdb.app.network.bean.ProfileReactionIcon
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.repo.profile.reaction.ProfileReactionSummary
import pdb.app.repo.profile.reaction.ReactionBody
import pdb.app.repo.user.FeelingStatus
import pdb.app.wording.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlin.math.floor
import unnamed.Analytics2
import unnamed.EventBus
import unnamed.LoadState
import unnamed.ProfileChangedEvent
import unnamed.ProfileReactionApi
import unnamed.ProfileReactionSubmit
import unnamed.ReactionState
import unnamed.RepositoryExecutor.execute
import unnamed.handleError
import unnamed.handleThrowable

class ProfileReactionCreationViewModel : UserViewModel() {

    val state = MutableLiveData<ReactionState>(
        ReactionState(
            summaries = emptyList(),
            userReactions = emptyList(),
            loadState = LoadState.LOADING,
            statusChanged = false,
            selectedKey = null,
        )
    )

    /**
     * Assigned only in loadReactions; reading it earlier throws because it is lateinit.
     */
    private lateinit var profileId: String
    private var content: String? = null
    /**
     * Holds the running page load so refreshReactions never starts a second one at the same time.
     */
    private var loadJob: Job? = null
    private var noMore: Boolean = false
    private var cursor: String? = null
    /**
     * Set by a successful submit and by onCleared itself, so the selection is enqueued at most
     * once and never after it was already sent.
     */
    private var cleared: Boolean = false

    init {
        launch {
            userContext.ensureUserInfoState()
                .filterNotNull()
                .map {
                    // Only the status id matters, and distinctUntilChanged means state is copied
                    // only when that id changes.
                    it.relationshipStatus?.id
                }
                .distinctUntilChanged()
                .collectLatest {
                    // statusChanged is true when the user has no status id or one different from
                    // the default status.
                    state.value = state.value?.copy(
                        statusChanged = it == null || it != FeelingStatus.defaultStatus().status
                    )
                }
        }
    }

    /**
     * Clicking the selected icon again deselects it, and the +1 vote is dropped. Example: counts 3
     * and 1, and the user selects the second icon: total is 5, percentages floor(60)=60 and
     * floor(40)=40. Clicking it again gives a total of 4, so 75 and 25. Because of floor,
     * percentages can add up to less than 100.
     */
    fun toggleReaction(
        reaction: ProfileReactionIcon,
    ) {
        val oldState = state.value
        val currentSelect = oldState?.selectedKey == reaction.key
        val list = oldState?.summaries ?: emptyList()
        val sum = list.sumOf { it.count }
        val total = sum + if (currentSelect) 0 else 1
        state.value = oldState?.copy(
            summaries = list.map {
                it.copy(
                    percentage = (((if (currentSelect.not() && reaction.key == it.profileReaction.key) {
                        it.count + 1
                    } else {
                        it.count
                    }).toFloat() / total
                            * 100).let { value -> floor(value) }).toInt()
                )
            },
            selectedKey = if (currentSelect.not()) {
                reaction.key
            } else {
                null
            },
        )
    }

    /**
     * Does nothing when no summary matches selectedKey, so a submit with no selection makes no
     * request.
     */
    fun submitReaction(content: String, onSuccess: () -> Unit) {
        launch {
            val oldState = state.value ?: return@launch
            val selected = oldState
                .summaries
                .firstOrNull {
                    it.profileReaction.key == oldState.selectedKey
                }
            if (selected == null) {
                return@launch
            }
            // submitState LOADING lets the UI block repeat submits; the catch below resets it to
            // NONE, but success leaves it LOADING.
            this@ProfileReactionCreationViewModel.state.value = this@ProfileReactionCreationViewModel.state.value?.copy(
                submitState = LoadState.LOADING,
            )
            try {
                execute(ProfileReactionApi::class.java) {
                    addReaction(
                        profileId = profileId,
                        ReactionBody(
                            reaction = selected.profileReaction.key,
                            comment = content,
                        )
                    )
                }.error.handleError(showToast = false, rethrowException = true)
                // A comment of only whitespace counts as no comment for this event.
                Analytics2.trackEvent(
                    if (content.trim().isNotEmpty()) {
                        "profileReactionCommentShare"
                    } else {
                        "profileReactionNoCommentShare"
                    }
                )
                // Set before onSuccess, which may close the screen and so reach onCleared, so the
                // reaction just sent is not queued again.
                cleared = true
                onSuccess()
                EventBus.post(
                    ProfileChangedEvent(profileId)
                )
            } catch (ex: Throwable) {
                ex.handleThrowable()
                this@ProfileReactionCreationViewModel.state.value = this@ProfileReactionCreationViewModel.state.value?.copy(
                    submitState = LoadState.NONE,
                )
            }
        }
    }

    /**
     * The local list changes only after the server confirms the delete; removeIf drops every entry
     * with that id.
     */
    fun deleteReaction(id: String) {
        launch {
            try {
                execute(ProfileReactionApi::class.java) {
                    deleteReaction(
                        profileId = profileId,
                        reactionId = id,
                    )
                }.error.handleError(showToast = false, rethrowException = true)
                val oldState = state.value
                state.value = oldState?.copy(
                    userReactions = oldState.userReactions.toMutableList().apply {
                        removeIf {
                            it.id == id
                        }
                    }.toList(),
                )
                AppToast.showSuccessResource(R.string.common_succes)
                EventBus.post(
                    ProfileChangedEvent(profileId)
                )
            } catch (ex: Throwable) {
                ex.handleThrowable()
            }
        }
    }

    /**
     * When summaries is null, each icon from the user config becomes a summary with count 0, and
     * an empty list is used if the config has none.
     */
    fun loadReactions(
        profileId: String,
        summaries: ArrayList<ProfileReactionSummary>?,
        selectedKey: String?,
        profile: BasicProfile?,
    ) {
        this.profileId = profileId
        val oldState = state.value
        val summary = summaries ?: userContext.userConfigState
            .value
            .profileReactions
            ?.map {
                ProfileReactionSummary(
                    profileReaction = it,
                    count = 0,
                    percentage = 0,
                )
            }
            ?: emptyList()
        // With no preselection or no icons, the summaries are stored as given and their
        // percentages are not recomputed.
        if (selectedKey.isNullOrEmpty() || summary.isEmpty()) {
            state.value = oldState?.copy(
                summaries = summary,
                selectedKey = selectedKey,
                profile = profile,
            )
        } else {
            // The +1 is the preselected vote. Example: counts 2 and 2 with the first icon
            // preselected gives a total of 5, so 60 and 40. A key that matches no icon still adds
            // 1 to the total.
            val total = summary.sumOf {
                it.count
            } + 1
            state.value = oldState?.copy(
                summaries = summary.map {
                    it.copy(
                        percentage = ((
                                (
                                        if (selectedKey == it.profileReaction.key) {
                                            it.count + 1
                                        } else {
                                            it.count
                                        }
                                        ).toFloat() / total * 100
                                )
                            .let { value -> floor(value) }
                                ).toInt()
                    )
                },
                selectedKey = selectedKey,
                profile = profile,
            )
        }
    }

    /**
     * trigger is false for automatic calls, which stop after an error; an explicit call with
     * trigger true retries.
     */
    fun refreshReactions(trigger: Boolean) {
        if (trigger.not() && state.value?.loadState == LoadState.ERROR) {
            return
        }
        if (noMore) {
            return
        }
        if (loadJob?.isActive == true) {
            return
        }
        if (!::profileId.isInitialized) {
            return
        }
        loadJob = launch {
            state.value = state.value?.copy(loadState = LoadState.LOADING)
            try {
                val cursor = execute(ProfileReactionApi::class.java) {
                    getSelfReactions(
                        profileId = profileId,
                        nextCursor = this@ProfileReactionCreationViewModel.cursor
                    )
                }
                // The next request continues from this cursor, and each page's results are added
                // after the ones already loaded.
                this@ProfileReactionCreationViewModel.cursor = cursor.data.cursor.nextCursor
                noMore = cursor.data.cursor.isNoMore
                state.value = state.value?.let {
                    it.copy(
                        userReactions = it.userReactions + (cursor.data.result
                            ?: emptyList()),
                        loadState = LoadState.SUCCESS
                    )
                }
            } catch (ex: Throwable) {
                // cursor and noMore stay as they were, so a retry asks for the same page again.
                state.value = state.value?.copy(loadState = LoadState.ERROR)
            }
        }
    }

    /**
     * Kept only for the comment sent from onCleared; submitReaction takes its own content
     * argument.
     */
    fun setContent(content: String) {
        this.content = content
    }

    override fun onCleared() {
        if (!cleared) {
            cleared = true
            val oldState = state.value
            if (oldState == null) {
                return
            }
            // Nothing is queued when the pending selection equals the summary already flagged as
            // selected, which includes both being null.
            if (oldState.selectedKey == oldState.summaries.find {
                    it.selected == true
                }?.profileReaction?.key) {
                return
            }
            // Hands the unsent selection over for submission; failures are ignored.
            runCatching {
                userContext.reactionSubmitQueue
                    .enqueue(
                        ProfileReactionSubmit(
                            profileId = profileId,
                            key = oldState.selectedKey ?: return,
                            content = content ?: "",
                        )
                    )
            }
        }
        super.onCleared()
    }

}
