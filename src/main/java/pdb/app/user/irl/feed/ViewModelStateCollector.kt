/*
 * Reacts to home feed view model output in one of two modes chosen by the constructor: the
 * fragment mode handles UiState, the lifecycle and perf mode handles UiEvent values. Each mode
 * fills only its own fields, so calling the other mode's invoke fails on a null field. The UiEvent
 * path checks each optional field of the event in a fixed order and forwards it to perf, covering
 * loading display, query changes, page reset, loader state, focus, upgrade dialogs, follow state
 * and first feed binding.
 */
package pdb.app.user.irl.feed

import android.view.View
import androidx.lifecycle.Lifecycle
import pdb.app.base.R
import pdb.app.user.irl.HomeFeedsViewModel
import unnamed.AppAlertDialog
import unnamed.FeedStory
import unnamed.LoadState
import unnamed.consumeIfChanged
import unnamed.onChanged

class ViewModelStateCollector private constructor(
    private val fragmentOrNull: HomeFeedsFragment?,
    private val lifecycleOrNull: Lifecycle?,
    private val perfOrNull: FeedsPagerFragmentPerf?,
) {
    /** Collects the old feed's UiState. */
    constructor(fragment: HomeFeedsFragment) : this(fragment, null, null)

    /** Collects the newer feed's UiEvents while [lifecycle] is alive. */
    constructor(lifecycle: Lifecycle, perf: FeedsPagerFragmentPerf) : this(null, lifecycle, perf)

    /**
     * Non-null views of the constructor fields; reading one that the chosen constructor left null
     * throws.
     */
    private val fragment: HomeFeedsFragment get() = fragmentOrNull!!
    private val lifecycle: Lifecycle get() = lifecycleOrNull!!
    private val perf: FeedsPagerFragmentPerf get() = perfOrNull!!

    /**
     * Pushes a changed attractive profile through FeedChangeHandler, then pushes null to the view
     * unless the guide overlay is visible or a noIrlBlock or guideCountIn overlay action is
     * pending.
     */
    suspend operator fun invoke(state: HomeFeedsViewModel.UiState) {
        state.attractiveProfile.consumeIfChanged(
            FeedChangeHandler(fragment),
        )
        val guideOverlayView = fragment.getGuideOverlayView()
        if ((guideOverlayView == null || guideOverlayView.visibility != View.VISIBLE)
            && (fragment.getOverlayActions().none {
                it.actionId == "noIrlBlock" || it.actionId == "guideCountIn"
            })
        ) {
            fragment.pushFeedToView(null)
        }
    }

    suspend fun invoke(value: Any?) {
        // Events arriving after the lifecycle is destroyed are dropped before perf is touched.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // Any value that is not a UiEvent throws ClassCastException here.
        val uiEvent = value as HomeFeedsViewModel.UiEvent
        val showLoading = uiEvent.getShowLoading()
        if (showLoading != null) {
            if (showLoading) {
                perf.showLoading()
            } else {
                perf.hideLoading()
            }
        }
        val replySuccessPosition = uiEvent.getReplySuccessPosition()
        // A reply success only marks the query changed when its position matches the selected
        // index; a reply at 3 with index 3 marks it, with index 2 it does not.
        if (replySuccessPosition != null && replySuccessPosition == perf.getHomeViewModel().getSelectedIndex()) {
            perf.setQueryChanged()
        }
        // Any non-null reset value, whatever its content, marks the query changed and returns to
        // the first page.
        if (uiEvent.getResetToFirst() != null) {
            perf.setQueryChanged()
            perf.resetToFirstPage()
        }
        onChanged(uiEvent.getBlockSuccess(), SearchQueryChangedHandler(perf))
        val loadState = uiEvent.getLoadState()
        if (loadState != null) {
            // LOADING and ERROR go to the loader; any other state sets the status view, if
            // present, to NONE.
            when (loadState) {
                LoadState.LOADING -> perf.mLoader.setState(loadState)
                LoadState.ERROR -> perf.mLoader.setState(loadState)
                else -> perf.getStatusView()?.setState(LoadState.NONE)
            }
        }
        val token = uiEvent.getToken()
        if (token != null) {
            perf.setFocusedId(token)
        }
        onChanged(uiEvent.getShowBeFriends(), HideViewOnTrueHandler(perf))
        val commentUpgrade = uiEvent.getIrlCommentUpgrade()
        if (commentUpgrade != null) {
            val requireContext = perf.requireContext()
            val title = commentUpgrade.title
            val description = commentUpgrade.description
            // The OK and Cancel actions show the upgrade's confirm and cancel texts, and the click
            // listener receives the same upgrade.
            val appAlertDialog = AppAlertDialog(
                requireContext,
                title,
                description,
                onClickListener = UpgradeConfirmClickListener(commentUpgrade)
            )
            appAlertDialog.addActionsArray(
                arrayOf(
                    AppAlertDialog.AlertAction(R.id.common_ok, commentUpgrade.confirmText),
                    AppAlertDialog.AlertAction(R.id.common_cancel, commentUpgrade.cancelText)
                )
            ).show()
        }
        val likeUpgrade = uiEvent.getIrlLikeUpgrade()
        if (likeUpgrade != null) {
            val parentFragmentManager = perf.getParentFragmentManager()
            IRLLikeUpgradeSheet.show(parentFragmentManager, likeUpgrade)
        }
        val nextPageRequest = uiEvent.getNextPageRequest()
        if (nextPageRequest != null) {
            // The query is marked changed only when the request id equals the current home feed's
            // id.
            if (nextPageRequest.id == perf.getHomeFeed()?.getId()) {
                perf.setQueryChanged()
            }
        }
        // The pair holds an id and a follow result, which are applied to the feed repository's
        // follow state.
        uiEvent.getLoadMoreSuccess()?.let {
            val id = it.first
            val followResult = it.second
            perf.getFeedRepository().updateFollowState(id, followResult)
        }
        // Selects index 0 and binds it only when it is a FeedStory; any other item sets the
        // binder's story to null.
        if (uiEvent.getBindFirstFeed() == true) {
            val storyFeedBinder = perf.getStoryFeedBinder()
            val identifiable = perf.getHomeViewModel().selectItem(0)
            storyFeedBinder.setStory(if (identifiable is FeedStory) identifiable else null)
        }
    }
}
