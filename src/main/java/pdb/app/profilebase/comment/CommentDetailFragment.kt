package pdb.app.profilebase.comment

import android.content.Context
import android.view.View
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.ads.INativeAdView
import pdb.app.ads.R
import pdb.app.base.ui.PagingState2
import pdb.app.base.ui.StateAdapter
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.track.Track
import pdb.app.profilebase.databinding.ViewCommentSourceContentBinding
import pdb.app.repo.user.UserItem

import unnamed.AnalysisEvent
import unnamed.Comment
import unnamed.DragRef
import unnamed.EditReplyState
import unnamed.LoadState2
import unnamed.MaxNativeAdLoader
import unnamed.PeekBarView
import unnamed.SourceState
import unnamed.followUser
import unnamed.removeFromParent
import unnamed.toCoverNameInfo
import unnamed.toEmptyListState

fun showNativeAd(
    binding: ViewCommentSourceContentBinding,
    fragment: CommentDetailFragment,
    nativeAdView: MaxNativeAdView
) {
    binding.adsView.addView(nativeAdView)
}

private object AdViewPredicate : (View) -> Boolean {
    override fun invoke(p1: View): Boolean {
        val view = p1
        return view is INativeAdView
    }
}

/**
 * The context must be non-null here, otherwise the `!!` throws when the loader is built.
 */
class MaxAdViewFactory(context: Context?) : MaxNativeAdLoader(context!!) {
    override fun createAdView(context: Context): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder
            .Builder(R.layout.item_post_detail_max_ad)
            .setBodyTextViewId(R.id.tvBody)
            .setTitleTextViewId(pdb.app.base.R.id.tvTitle)
            .setCallToActionButtonId(R.id.actionToCall)
            .setMediaContentViewGroupId(R.id.media_view)
            .build()
        val nativeAdView = MaxNativeAdView(binder, context)
        return nativeAdView
    }
}

private class AdViewsDestroyer(private val binding: ViewCommentSourceContentBinding) : () -> Unit {
    override fun invoke() {
        val adsView = binding.adsView
        // Only children implementing INativeAdView are touched. Each one is destroyed before it is
        // detached from adsView.
        adsView.children
            .filter(AdViewDestroyFilter)
            .forEach {
                (it as INativeAdView).destroy()
                it.removeFromParent()
            }
    }
}

private object AdViewDestroyFilter : (View) -> Boolean {
    override fun invoke(p1: View): Boolean {
        val view = p1
        return view is INativeAdView
    }
}

private class AdLoaderDestroyCallback(private val adLoader: MaxAdViewFactory) : () -> Unit {
    override fun invoke() {
        adLoader.destroy()
    }
}

class NativeAdLoadCoroutine(
    private val adLoader: MaxAdViewFactory,
    private val fragment: CommentDetailFragment,
    private val binding: ViewCommentSourceContentBinding
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val maxAdView = adLoader.loadAd()
        if (maxAdView != null) {
            // loadAd suspends, so the view may have been destroyed while waiting. The ad is
            // attached only while the view lifecycle is not DESTROYED.
            val lifecycleEvent = fragment.viewLifecycleOwner.lifecycle.currentState
            if (lifecycleEvent != Lifecycle.State.DESTROYED) {
                val nativeAdView = maxAdView.maxAdView
                if (nativeAdView != null) {
                    showNativeAd(binding, fragment, nativeAdView)
                }
            }
        }
    }
}

private class SourceStateUpdater(private val binding: ViewCommentSourceContentBinding) :
    suspend (SourceState) -> Unit {
    override suspend fun invoke(p1: SourceState) {
        val state = p1
        binding.stateView.state.value = state
    }
}

private class BarAlphaUpdater(private val barInt: PeekBarView) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        barInt.layout.alpha = p1
    }
}

private class SourceContentRootGetter(private val binding: ViewCommentSourceContentBinding) :
    () -> View {
    override fun invoke(): View {
        return binding.root
    }
}

private class StateUpdateCallback(
    private val requestJumpToFirstComment: DragRef,
    private val fragment: CommentDetailFragment,
    private val stateAdapter: StateAdapter
) : (Int, PagingState2) -> Unit {
    override fun invoke(p1: Int, p2: PagingState2) {
        val src = requestJumpToFirstComment
        val hasComments = p1
        val item = p2
        // The jump request is consumed once, and only after at least one comment exists, so later
        // updates do not keep scrolling to the top.
        if (src.element && hasComments > 0) {
            src.element = false
            fragment.scrollToTopOf()
        }
        if (hasComments > 0) {
            stateAdapter.setState(LoadState2.NONE)
        } else {
            // An empty list that is still loading shows no empty-state placeholder. The
            // placeholder appears only after loading settles.
            if (item.loadState != LoadState2.LOADING) {
                stateAdapter.setState(item.loadState.toEmptyListState())
            } else {
                stateAdapter.setState(LoadState2.NONE)
            }
        }
    }
}

private class ResetStateCallback(private val stateAdapter: StateAdapter) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        stateAdapter.setState(LoadState2.NONE)
    }
}

private class ReplyResultCollector(private val fragment: CommentDetailFragment) :
    FlowCollector<EditReplyState?> {
    override suspend fun emit(p1: EditReplyState?) {
        handleReply(p1)
    }

    private suspend fun handleReply(ch: EditReplyState?) {
        // The open input sheet is dismissed for every result, including null and ERROR, before
        // those results return early.
        fragment.activeInputSheet?.dismissSafely()
        if (ch == null || ch.state == LoadState2.ERROR) {
            return
        }

        val comment = ch.comment
        val position = ch.positionIndex
        // On SUCCESS the edited row is redrawn in place. Any other non-error state reopens the
        // input sheet so the user can edit again.
        if (ch.state == LoadState2.SUCCESS) {
            fragment.commentsAdapter.notifyItemChanged(position)
        } else {
            // Reopening the sheet needs a live view and a profileId. Without either, the result is
            // dropped silently.
            if (!fragment.isViewReady) {
                return
            }

            val profileId = fragment.profileId ?: return
            val analysisId = fragment.analysisId
            val commentId = comment.id()
            val content = comment.content()

            val name1 = comment.toCoverNameInfo()
            val name2 = comment.toCoverNameInfo()
            val functionList = comment.functionList()
            val sendInfo = SendInfo(
                profileId, analysisId, commentId, content, false, null, true,
                name1, name2, null, null, functionList
            )

            // requireNotNull inside the callback throws if the submitted message has no text.
            fragment.activeInputSheet = BlockingCommentInputSheet
                .newInstance(sendInfo)
                .showSheet(
                    fragment.getString(pdb.app.wording.R.string.reply_to_x, comment.authorUsername()),
                    fragment.parentFragmentManager
                ) { input ->
                    val text = requireNotNull(input.message().text())
                    fragment.viewModel.editComment(comment, text, position)
                }
        }
    }
}

private class FilteredFlow(private val flow: Flow<AnalysisEvent>) : Flow<AnalysisEvent> {
    override suspend fun collect(collector: FlowCollector<AnalysisEvent>) {
        flow.collect(FilteredEmitter(collector))
    }

    // Passes events downstream only once they are no longer loading.
    private class FilteredEmitter(private val downStream: FlowCollector<AnalysisEvent>) :
        FlowCollector<AnalysisEvent> {
        override suspend fun emit(p1: AnalysisEvent) {
            val event = p1
            if (!event.state().isLoading()) {
                downStream.emit(event)
            }
        }
    }
}

private class AnalysisEmitter(private val fragment: CommentDetailFragment) :
    FlowCollector<AnalysisEvent> {
    override suspend fun emit(p1: AnalysisEvent) {
        val event = p1
        // The event is acknowledged before any early return, so a null analysis still counts as
        // handled.
        event.acknowledge()
        val position = event.position()

        val analysis = event.analysis()
        // A null analysis hides the keyboard but keeps the sheet open, so the typed reply is not
        // lost.
        if (analysis == null) {
            fragment.activeInputSheet?.hideKeyboard()
            return
        }

        fragment.activeInputSheet?.dismissSafely()
        fragment.viewModel.increaseReplyCount()

        // A negative position means a top-level reply. It is prepended and the list scrolls to
        // show it. Tracking runs only when the detail comment has a profileId, and a missing name
        // is sent as an empty string.
        if (position < 0) {
            fragment.commentsAdapter.prependItems(listOf(analysis))
            fragment.scrollToTopOf()
            val detailEvent = fragment.viewModel.detailFlow.value
            if (detailEvent != null) {
                val comment1 = detailEvent.result as Comment?
                if (comment1 != null) {
                    val authorId = comment1.profileId()
                    if (authorId != null) {
                        val name1 = comment1.profileName()
                        Track.profileReply(
                            authorId,
                            name1 ?: "",
                            analysis.content.length
                        )
                    }
                }
            }
        } else {
            // A non-negative position is the adapter index of the parent comment. The reply is
            // attached to it only if that item is a Comment, and the row is refreshed either way.
            val comment2 = fragment.commentsAdapter.getItem(position)
            (comment2 as? Comment)?.preAppendComment(analysis)
            fragment.commentsAdapter.notifyItemChanged(position)
        }
    }
}

private class HideLoadingOnError(private val followStateView: UserFollowStateView) :
    (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        // Loading is cleared whether or not a throwable is passed, so it resets on any completion.
        followStateView.loading = false
    }
}

private class FollowAuthorAction(
    private val followStateView: UserFollowStateView,
    private val author: UserItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // The loading flag is set before the suspending follow call, so the view shows progress
        // for the whole request.
        followStateView.loading = true
        val authorId = author.id
        followUser(authorId)
    }
}
