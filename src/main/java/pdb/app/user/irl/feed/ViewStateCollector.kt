/*
 * Applies each HomeFeedsViewModel UI event to HomeFeedsFragment as the flow delivers it. An event
 * holds optional fields, and each non-null field triggers its own fragment action, such as loading
 * state, page scrolling, alerts, upgrade dialogs or sheets, or status view updates. These run in
 * the fixed order written within one emit call. Two fields go through consumeIfChanged with
 * handler objects instead of null checks. Events that arrive once the lifecycle is DESTROYED are
 * dropped.
 */
package pdb.app.user.irl.feed

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.R
import pdb.app.user.irl.HomeFeedsViewModel
import unnamed.AppAlertDialog
import unnamed.LoadState
import unnamed.consumeIfChanged

class ViewStateCollector(
    private val lifecycle: Lifecycle,
    private val fragment: HomeFeedsFragment
) : FlowCollector<HomeFeedsViewModel.UiEvent> {
    override suspend fun emit(uiEvent: HomeFeedsViewModel.UiEvent) {
        // Returns early so that no fragment member or binding is touched after destruction.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        uiEvent.run {

            isLoading?.let {
                if (it) fragment.isLoading()
                else fragment.reloadFeed()
            }

            replySuccessPosition?.let {
                // Advances only when the reply was on the page now shown, so a reply on another
                // page does not skip the current one.
                if (it == fragment.binding.viewPager.currentItem) {
                    fragment.scrollToNextPage()
                }
            }

            isReportSuccess?.let {
                fragment.scrollToNextPage()
                fragment.triggerReportedAlert()
            }

            blockSuccess.consumeIfChanged(StringChangeHandler(fragment))

            isNoMore?.also {
                fragment.binding.viewPager.requestTransform()
            }

            loadMoreSuccess?.also {
                fragment.binding.viewPager.requestTransform()
            }

            initLoadState?.also {
                when (it) {
                    // LOADING and ERROR go to statusViewInstance, while any other state resets the
                    // nullable statusView to NONE.
                    LoadState.LOADING, LoadState.ERROR -> {
                        fragment.statusViewInstance.updateState(it)
                    }
                    else -> fragment.statusView?.updateState(LoadState.NONE)
                }
            }

            replyBadWord?.also { fragment.triggerBadWordAlert(it) }

            isProUser.consumeIfChanged(BooleanVisibilityHandler(fragment))

            irlCommentUpgrade?.apply {
                AppAlertDialog(
                    fragment.requireContext(),
                    title, description,
                    listener = CommentUpgradeClickListener(this)
                )
                    .addActionsArray(
                        AppAlertDialog.AlertAction(
                            R.id.common_ok,
                            confirmText
                        ),
                        AppAlertDialog.AlertAction(
                            R.id.common_cancel,
                            cancelText
                        )
                    )
                    .show()
            }

            irlLikeUpgrade?.also {
                IRLLikeUpgradeSheet.show(
                    fragment.parentFragmentManager,
                    data = it
                )
            }

            goNextPage?.also {
                // Scrolls only if the event's profile is the one currently displayed.
                if (it.profileId() == fragment.currentProfile?.id) {
                    fragment.scrollToNextPage()
                }
            }

            showBeFriends?.also {
                fragment.beFriendsView.show(it.first, it.second)
            }

            // Jumps to the first page without animation, and null or false leaves the position
            // unchanged.
            if (resetToFirst == true) fragment.binding.viewPager.setCurrentItem(0, false)
        }
    }
}
