/*
 * Shows one analysis with its replies in a single list, where the analysis header is a separately
 * inflated view that sits at adapter index 0, ahead of the reply rows. onViewCreated sets up the
 * list, load-more and the scroll-driven top bar. It then launches collectors that turn the view
 * model's detail, reply-count, edit and comment-status flows, plus bus events, into UI changes,
 * and only after that asks the view model to load. The small function objects above the fragment
 * carry that work: loading a native ad into the header and tearing it down, feeding states to
 * views, and following the author. Taps on the bottom bar and on reply rows all go to three paths:
 * voting, opening a reply input, and the comment menu. onDestroyView drops the open input sheet,
 * the ad loader and the shared follow-view reference.
 */
package pdb.app.profilebase.comment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.databinding.FragmentCommentsDetailBinding
import pdb.app.repo.common.VoteType
import unnamed.ColorLoadingTarget
import unnamed.ContentItem
import unnamed.voteState
import unnamed.EventBusPoster
import unnamed.ResultState
import unnamed.SendRequest
import unnamed.ViewBindingProperty
import kotlin.jvm.internal.Ref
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
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.StateAdapter
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.track.Track
import pdb.app.profilebase.databinding.ViewCommentSourceContentBinding
import pdb.app.repo.user.UserItem

import unnamed.AnalysisEvent
import unnamed.Comment
import kotlin.jvm.internal.Ref.BooleanRef
import unnamed.EditReplyState
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.MaxNativeAdLoader
import unnamed.PeekBarView
import unnamed.dp
import unnamed.SourceState
import unnamed.followUser
import unnamed.removeFromParent
import unnamed.toCoverNameInfo
import unnamed.toEmptyListState

/**
 * Appends the loaded ad view to the header's ads container; it is the only place the ad enters the
 * layout.
 */
fun showNativeAd(
    binding: ViewCommentSourceContentBinding,
    fragment: CommentDetailFragment,
    nativeAdView: MaxNativeAdView
) {
    binding.adsView.addView(nativeAdView)
}

/**
 * Matches any view that implements INativeAdView.
 */
private object AdViewPredicate : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is INativeAdView
    }
}

/**
 * Builds native ad views from the post-detail ad layout, binding its body, title, call-to-action
 * and media ids. The constructor's context!! means a null context throws at construction.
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
        return MaxNativeAdView(binder, context)
    }
}

/**
 * Removes every native ad view from the header's ads container, calling destroy on each before
 * detaching it.
 */
internal class AdViewsDestroyer(private val binding: ViewCommentSourceContentBinding) : () -> Unit {
    override fun invoke() {
        val adsView = binding.adsView
        // children is a live view of the ViewGroup, so toList() takes a snapshot first; removing
        // views while iterating the live sequence would shift indexes and skip siblings.
        adsView.children
            .filter(AdViewDestroyFilter)
            .toList()
            .forEach {
                (it as INativeAdView).destroy()
                it.removeFromParent()
            }
    }
}

private object AdViewDestroyFilter : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is INativeAdView
    }
}

/**
 * Releases the ad loader itself, separately from the ad views it produced.
 */
internal class AdLoaderDestroyCallback(private val adLoader: MaxAdViewFactory) : () -> Unit {
    override fun invoke() {
        adLoader.destroy()
    }
}

/**
 * Coroutine body that loads one native ad and shows it in the header.
 */
class NativeAdLoadCoroutine(
    private val adLoader: MaxAdViewFactory,
    private val fragment: CommentDetailFragment,
    private val binding: ViewCommentSourceContentBinding
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Suspends until the load ends, so the fragment's view may have been torn down by the time
        // it resumes.
        val maxAdView = adLoader.loadAd()
        if (maxAdView != null) {
            val lifecycleEvent = fragment.viewLifecycleOwner.lifecycle.currentState
            // The view lifecycle is checked after the suspension: an ad that arrives once the view
            // is destroyed is dropped rather than added to a dead layout.
            if (lifecycleEvent != Lifecycle.State.DESTROYED) {
                val nativeAdView = maxAdView.maxAdView
                // A result without an inner ad view shows nothing, the same as a failed load.
                if (nativeAdView != null) {
                    showNativeAd(binding, fragment, nativeAdView)
                }
            }
        }
    }
}

/**
 * Pushes each source state into the header's state view, replacing the previous value.
 */
private class SourceStateUpdater(private val binding: ViewCommentSourceContentBinding) :
    suspend (SourceState) -> Unit {
    override suspend fun invoke(state: SourceState) {
        binding.stateView.state.value = state
    }
}

/**
 * Receives the fade value from the list's scroll listener and applies it to the peek bar's layout.
 */
private class BarAlphaUpdater(private val peekBar: PeekBarView) : (Float) -> Unit {
    override fun invoke(alpha: Float) {
        peekBar.layout.alpha = alpha
    }
}

/**
 * Supplies the header root lazily to code that needs the view rather than the binding.
 */
private class SourceContentRootGetter(private val binding: ViewCommentSourceContentBinding) :
    () -> View {
    override fun invoke(): View {
        return binding.root
    }
}

/**
 * Decides the list's placeholder from the reply count and paging state, and performs a one-time
 * jump to the first reply.
 */
private class StateUpdateCallback(
    private val requestJumpToFirstComment: BooleanRef,
    private val fragment: CommentDetailFragment,
    private val stateAdapter: StateAdapter
) : (Int, PagingState) -> Unit {
    override fun invoke(commentCount: Int, state: PagingState) {
        // The jump flag is cleared before scrolling, so the jump happens once, on the first update
        // that has at least one reply.
        if (requestJumpToFirstComment.element && commentCount > 0) {
            requestJumpToFirstComment.element = false
            fragment.scrollToTopOf()
        }
        // Any replies hide the placeholder. With zero replies, a page still loading also shows
        // none, so no empty-state flashes before the first page; otherwise the load state maps to
        // an empty or error placeholder, e.g. count 0 with ERROR shows ERROR's empty-list state.
        if (commentCount > 0) {
            stateAdapter.setState(LoadState.NONE)
        } else {
            if (state.loadState != LoadState.LOADING) {
                stateAdapter.setState(state.loadState.toEmptyListState())
            } else {
                stateAdapter.setState(LoadState.NONE)
            }
        }
    }
}

/**
 * Clears the placeholder whatever count it is given.
 */
private class ResetStateCallback(private val stateAdapter: StateAdapter) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        stateAdapter.setState(LoadState.NONE)
    }
}

private class ReplyResultCollector(private val fragment: CommentDetailFragment) :
    FlowCollector<EditReplyState?> {
    override suspend fun emit(value: EditReplyState?) {
        handleReply(value)
    }

    /**
     * Handles the result of editing a reply. The open input sheet is dismissed first on every
     * emission, even a null or ERROR one, which then stops.
     */
    private suspend fun handleReply(replyState: EditReplyState?) {
        fragment.activeInputSheet?.dismissSafely()
        if (replyState == null || replyState.state == LoadState.ERROR) {
            return
        }

        val comment = replyState.comment
        val position = replyState.position
        // SUCCESS only redraws the edited row. Any other non-error state reopens the input
        // prefilled from the comment, and its submit calls editComment for the same position.
        if (replyState.state == LoadState.SUCCESS) {
            fragment.commentsAdapter.notifyItemChanged(position)
        } else {
            // Reopening needs a live view and a known profile; without either the edit is dropped
            // quietly.
            if (!fragment.isViewReady) {
                return
            }

            val profileId = fragment.profileId ?: return

            val sendInfo = SendInfo(
                profileId, fragment.analysisId, comment.id(), comment.content(), false, null, true,
                comment.toCoverNameInfo(), comment.toCoverNameInfo(), null, null, comment.functionList()
            )

            fragment.activeInputSheet = BlockingCommentInputSheet
                .newInstance(sendInfo)
                .showSheet(
                    fragment.getString(pdb.app.wording.R.string.reply_to_x, comment.authorUsername()),
                    fragment.parentFragmentManager
                ) { input ->
                    val text = requireNotNull(input.sendInfo.content)
                    fragment.viewModel.editComment(comment, text, position)
                }
        }
    }
}

/**
 * A hand-written filter over analysis events that wraps each downstream collector in
 * FilteredEmitter.
 */
private class FilteredFlow(private val flow: Flow<AnalysisEvent>) : Flow<AnalysisEvent> {
    override suspend fun collect(collector: FlowCollector<AnalysisEvent>) {
        flow.collect(FilteredEmitter(collector))
    }

    // Passes events downstream only once they are no longer loading.
    private class FilteredEmitter(private val downStream: FlowCollector<AnalysisEvent>) :
        FlowCollector<AnalysisEvent> {
        override suspend fun emit(event: AnalysisEvent) {
            if (!event.state().isLoading()) {
                downStream.emit(event)
            }
        }
    }
}

private class AnalysisEmitter(private val fragment: CommentDetailFragment) :
    FlowCollector<AnalysisEvent> {
    /**
     * Applies a finished comment-status event. The event is acknowledged before anything else,
     * even when it carries no analysis.
     */
    override suspend fun emit(event: AnalysisEvent) {
        event.acknowledge()
        val position = event.position()

        val analysis = event.analysis()
        // With no analysis, only the keyboard is hidden; the input sheet stays open.
        if (analysis == null) {
            fragment.activeInputSheet?.hideKeyboard()
            return
        }

        // A new reply closes the input and bumps the reply count before it is placed.
        fragment.activeInputSheet?.dismissSafely()
        fragment.viewModel.increaseReplyCount()

        // A negative position means a reply to the analysis itself. It is prepended and scrolled
        // into view, then tracked with the analysis author's id, name (empty if missing) and the
        // reply's length. Tracking is skipped if the detail or author id is not available.
        if (position < 0) {
            fragment.commentsAdapter.prependItems(listOf(analysis))
            fragment.scrollToTopOf()
            val detailEvent = fragment.viewModel.detailFlow.value
            if (detailEvent != null) {
                val detailComment = detailEvent.result as Comment?
                if (detailComment != null) {
                    val authorId = detailComment.profileId()
                    if (authorId != null) {
                        Track.profileReply(
                            authorId,
                            detailComment.profileName() ?: "",
                            analysis.content.length
                        )
                    }
                }
            }
        } else {
            (fragment.commentsAdapter.getItem(position) as? Comment)?.preAppendComment(analysis)
            fragment.commentsAdapter.notifyItemChanged(position)
        }
    }
}

/**
 * Attached through invokeOnCompletion, so it clears the spinner after the follow job ends in any
 * way: success, failure or cancellation.
 */
private class HideLoadingOnError(private val followStateView: UserFollowStateView) :
    (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        followStateView.setLoading(false)
    }
}

/**
 * Shows the follow view as loading, then suspends in followUser for the author's id.
 */
private class FollowAuthorAction(
    private val followStateView: UserFollowStateView,
    private val author: UserItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        followStateView.setLoading(true)
        followUser(author.id)
    }
}

/**
 * An analysis (a comment on a profile) and its replies (route "/comment/detail", hosted by
 * CommentDetailActivity). Arguments: "id" the analysis, "profileId" its profile (looked up from
 * the analysis when missing), optional "content" (text to show at once), "replyId" (a reply to
 * start from), "awardId" (an award to show), "tag" and "primaryColor". The analysis is the header
 * of the reply list; the bottom bar votes, saves, shares and opens the reply input.
 */
class CommentDetailFragment : BaseUserCommentFragment<CommentDetailViewModel>(
    pdb.app.profilebase.R.layout.fragment_comments_detail,
    CommentDetailViewModel::class.java,
), View.OnClickListener, OnItemClickListener {

    /** The screen's views; the root is the state layout's content. */
    val bindingOf: FragmentCommentsDetailBinding by ViewBindingProperty { fragment: Fragment ->
        CommentDetailBindingFactory()(fragment) as FragmentCommentsDetailBinding
    }

    /**
     * Reply rows, with reply counts and read-more enabled. The analysis header is not one of its
     * items.
     */
    val commentsAdapter = CommentsAdapter(showCommentCount = true, enableReadMore = true)

    /** The native ad loader, created once when the analysis allows an ad. */
    var bottomSheet: MaxAdViewFactory? = null

    /** Loads the covers of the analysis header. */
    val baseModel: RequestManager by lazy { Glide.with(this) }

    /** The reply input that is open, if any. */
    var activeInputSheet: BlockingCommentInputSheet? = null

    /** The analysis id (argument "id"). */
    @get:JvmName("analysisIdArg")
    val analysisId: String get() = requireArguments().getString("id").orEmpty()

    /** The profile the analysis belongs to; from the view model once it was looked up. */
    @get:JvmName("profileIdArg")
    val profileId: String?
        get() = requireArguments().getString("profileId")?.takeIf { it.isNotEmpty() } ?: viewModel.profileId

    /**
     * The properties use JvmName getters so these explicit functions can exist without a JVM
     * signature clash.
     */
    fun getAnalysisId(): String = analysisId

    fun getProfileId(): String? = profileId

    /** True while the view exists and the fragment is attached. */
    val isViewReady: Boolean get() = isAdded && view != null && !isRemoving

    /**
     * Shared with the detail binder and the bus event handler, which read and set the top bar's
     * follow view through it; cleared when the view is destroyed.
     */
    private val followViewRef = Ref.ObjectRef<UserFollowStateView?>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header is inflated with no parent; CustomViewAdapter attaches it as the list's first
        // item.
        val source = ViewCommentSourceContentBinding.inflate(layoutInflater, null, false)
        val sourceText = requireArguments().getString("content")
        // Text passed in the arguments is shown at once, before the analysis has loaded.
        if (!sourceText.isNullOrEmpty()) {
            source.content.tvCommentContent.text = sourceText
        }

        // Tells the adapter which reply to start from; this is null when the argument is absent.
        commentsAdapter.setAnchorReplyId(requireArguments().getString("replyId"))
        bindingOf.rvComments.layoutManager = LinearLayoutManager(requireContext())
        // A null item animator makes notifyItemChanged rebind rows in place without change
        // animations.
        bindingOf.rvComments.itemAnimator = null
        bindingOf.rvComments.adapter = commentsAdapter.configureLoadMore(viewLifecycleOwner.lifecycle) {
            // An empty list loads the first page: the binder's reload cancels the first load, which may already have
            // marked every reply loaded when its page came back, so the reload got nothing and the list stayed empty.
            if (commentsAdapter.itemCount == 0) viewModel.setSort(viewModel.sort)
            viewModel.loadMore()
        }.apply {
            // The header goes in at index 0, so the first reply is at adapter position 1;
            // scrollToTopOf relies on this.
            addAdapter(0, CustomViewAdapter { source.root })
        }
        bindingOf.bottomBar.clickListener = this
        commentsAdapter.callback = this

        val peekBar = PeekBarView(bindingOf.topBar, true, "")
        // The bar's author cover and name fade in over the first 40dp (the author row) the list scrolls.
        bindingOf.rvComments.setupScrollListener(40.dp.toFloat(), BarAlphaUpdater(peekBar))
        // The colour callback is a no-op here.
        val colorTarget = ColorLoadingTarget(this, analysisId) { _, _ -> }
        // The binder receives the header binding, peek bar, colour target and follow-view ref, and
        // applies each detail result to them.
        val binder = CommentDetailBinder(this, sourceText, source, peekBar, colorTarget, followViewRef)

        // Each flow has its own child coroutine, so a slow collector does not hold up the others.
        observe {
            launch {
                viewModel.detailFlow.collect {
                    @Suppress("UNCHECKED_CAST")
                    binder.emit(it as ResultState<Comment>)
                }
            }
            launch { viewModel.replyCountFlow.collect(CommentReplyCountCollector(source, this@CommentDetailFragment)) }
            launch { viewModel.editEventFlow.collect(ReplyResultCollector(this@CommentDetailFragment)) }
            launch {
                FilteredFlow(viewModel.commentStatusFlow.filterNotNull().map { AnalysisEvent(it) })
                    .collect(AnalysisEmitter(this@CommentDetailFragment))
            }
            launch {
                EventBusPoster.watch { event -> CommentEventHandler(this@CommentDetailFragment, followViewRef)(event) }
            }
        }

        // The raw profileId argument is passed, not the profileId property, so the view model's
        // own looked-up value is never fed back into it.
        viewModel.initData(
            requireArguments().getString("profileId"),
            analysisId,
            requireArguments().getString("awardId"),
        )
    }

    /**
     * Bottom-bar taps do nothing until the detail result is a Comment.
     */
    override fun onClick(v: View?) {
        val comment = viewModel.detailFlow.value.result as? Comment ?: return
        when (v?.id) {
            // -1 marks the analysis itself as the reply target.
            pdb.app.profilebase.R.id.tvComment -> openReplyInput(comment, -1)
            pdb.app.base.R.id.appTopBarFollowUser -> {
                val author = comment.author() ?: return
                val followView = v as? UserFollowStateView ?: return
                // The spinner is switched on inside the job and off by the completion handler.
                launch(loadBlock = FollowAuthorAction(followView, author))
                    .invokeOnCompletion(HideLoadingOnError(followView))
            }
            pdb.app.profilebase.R.id.ivSave, pdb.app.profilebase.R.id.ivShare, pdb.app.profilebase.R.id.ivCommentMore -> {
                // Save and share go through the comment's menu, which holds both actions.
                val item = comment as? ContentItem ?: return
                viewModel.showMoreMenu(childFragmentManager, item, v, -1)
            }
            // The votes view.
            else -> toggleVote(comment, null, -1)
        }
    }

    /** A reply row: its text replies to it, its more icon opens its menu, its vote icon votes it (a second tap clears an up-vote). */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Only CommentsAdapter taps are handled; a row that is not a Comment is ignored.
        if (adapter !is CommentsAdapter) return
        val comment = adapter.getItem(position) as? Comment ?: return
        when (view.id) {
            pdb.app.profilebase.R.id.layoutCommentCell, pdb.app.profilebase.R.id.contentLayout,
            pdb.app.profilebase.R.id.tvCommentContent -> openReplyInput(comment, position)
            // The return inside the argument exits onItemClick when the row is not a ContentItem.
            pdb.app.profilebase.R.id.ivMore -> viewModel.showMoreMenu(childFragmentManager, comment as? ContentItem ?: return, view, position)
            pdb.app.profilebase.R.id.ivVote, pdb.app.profilebase.R.id.tvVoteCount -> toggleVote(comment, comment.id(), position)
        }
    }

    /** Votes up the analysis ([replyId] null, [position] -1) or the reply at [position]; a second tap on an up-vote clears it. */
    private fun toggleVote(comment: Comment, replyId: String?, position: Int) {
        // Without a known profile the tap is ignored.
        val profile = profileId ?: return
        // An analysis already voted like goes to voteComment with like. Any other state, including
        // none, goes to voteAnalysis. For a reply, replyId and position identify the row.
        if (comment.voteState() == VoteType.like) {
            viewModel.voteComment(profile, analysisId, replyId, position, VoteType.like)
        } else {
            viewModel.voteAnalysis(profile, analysisId, replyId, position)
        }
    }

    /** Opens the reply input for [comment]; [position] is its row, -1 for the analysis itself. */
    fun openReplyInput(comment: Comment, position: Int) {
        // Any open sheet is dismissed first, so only one input is tracked at a time.
        val profile = profileId ?: return
        activeInputSheet?.dismissSafely()
        activeInputSheet = BlockingCommentInputSheet
            .newInstance(
                SendInfo(
                    profile, analysisId, if (position < 0) null else comment.id(),
                    viewModel.takeCurrentValue(comment.id()), false, analysisId,
                    idCoverNameInfo = comment.toCoverNameInfo(),
                )
            )
            .showSheet(getString(pdb.app.wording.R.string.reply_to_x, comment.authorUsername()), parentFragmentManager) { request ->
                viewModel.sendComment(SendRequest(request.sendInfo, request.images), position)
            }
    }

    /** Shows the author's follow and block state in [view]. */
    fun applyFollowState(view: UserFollowStateView, followState: String?, blockState: String?) {
        // Null states are passed on as empty strings.
        view.updateFollowState(followState.orEmpty(), blockState.orEmpty())
    }

    /** Scrolls to the first reply, right below the analysis header. */
    fun scrollToTopOf() {
        // Returns when the view is gone, so the binding is not read after onDestroyView.
        val list = view?.let { bindingOf.rvComments } ?: return
        // Posting waits for the pending layout. The view is checked again because it may be
        // destroyed before the runnable runs; position 1 with offset 0 puts the first reply at the
        // top edge.
        list.post {
            if (view == null) return@post
            (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(1, 0)
        }
    }

    /** Runs [loadBlock] on the view's scope (the form the ad and follow helpers use). */
    fun launch(loadBlock: suspend (CoroutineScope) -> Unit, start: CoroutineStart = CoroutineStart.DEFAULT): Job =
        launch(start) { loadBlock(this) }

    /**
     * Releases everything tied to the view: the open sheet is dismissed, and the ad loader and
     * follow view are dropped so they are not held after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activeInputSheet?.dismissSafely()
        activeInputSheet = null
        bottomSheet = null
        followViewRef.element = null
    }
}
