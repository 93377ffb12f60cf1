/*
 * Shows one comment as a header above a paged list of its replies, loaded by the view model from
 * the "profileId", "id" and "replyId" arguments, and lets the user reply, edit, vote and open a
 * more-menu. onViewCreated inflates the header separately and places it at index 0 of the list's
 * combined adapter. It then starts coroutines that collect the view model's state, reply count,
 * new-reply status and edit flows, and it watches the event bus. Header and bottom-input taps go
 * through onClick, and reply-row taps go through onItemClick; both open a
 * BlockingCommentInputSheet whose send callback calls viewModel.sendComment, and the new reply
 * then arrives on commentStatusFlow and is prepended. sourceComment is cached from the state flow
 * and shared by reply sheets, deletion and block handling, and inputSheet holds the one open
 * sheet, which is dismissed before it is replaced and in onDestroyView.
 */
package pdb.app.profilebase.comment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.FragmentCommentReplyDetailBinding
import pdb.app.profilebase.databinding.ViewCommentReplySourceContentBinding
import pdb.app.repo.common.VoteType
import pdb.app.base.R as BaseR
import pdb.app.common.R as CommonR
import pdb.app.wording.R as WordingR
import unnamed.BlockedUserEvent
import unnamed.AnalysisEvent
import unnamed.Comment
import unnamed.ContentItem
import unnamed.ReplyDeletedEvent
import unnamed.DateFormatter
import unnamed.EventBusPoster
import unnamed.GroupType
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.OtherActionEvent
import unnamed.PostAnalysisEvent
import unnamed.ViewBindingDelegate
import unnamed.bindUserPronoun
import unnamed.clipToRoundedOutlineDp
import unnamed.popBackStackOrFinish
import unnamed.colorOf
import unnamed.dpToPx
import unnamed.hasAudioMessages
import kotlinx.coroutines.flow.filterNotNull
import unnamed.lazyNone
import unnamed.logErrors
import unnamed.voteState
import unnamed.preventRichDoubleTap
import unnamed.toCoverNameInfo
import kotlinx.coroutines.Dispatchers

/**
 * The base class supplies the view model from the given class object; the fragment handles view
 * clicks itself and gets reply-row clicks as the adapter's callback, which is set at the end of
 * onViewCreated.
 */
class CommentReplyDetailFragment :
    BaseUserCommentFragment<AnalysisCommentDetailViewModel>(
        R.layout.fragment_comment_reply_detail,
        AnalysisCommentDetailViewModel::class.java,
    ), View.OnClickListener, OnItemClickListener {

    // The fragment root may be a StateLayout wrapping the real content view
    private val binding: FragmentCommentReplyDetailBinding by ViewBindingDelegate { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            // If the StateLayout reports no content view, the root itself is bound, so bind never
            // receives null.
            FragmentCommentReplyDetailBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentCommentReplyDetailBinding.bind(fragment.requireView())
        }
    }
    /**
     * Holds only the replies; the header is a separate adapter inserted in front of it, so
     * recycler position 1 is the row just after the header.
     */
    val commentsAdapter: CommentsAdapter = CommentsAdapter()
    /**
     * The sheet currently shown, if any; every path that opens a sheet dismisses the previous one
     * first.
     */
    private var inputSheet: BlockingCommentInputSheet? = null

    /**
     * Read lazily on first use; the `!!` makes a missing "profileId", "id" or "replyId" argument
     * throw at that moment, so callers must always supply them.
     */
    private val profileId: String by lazyNone {
        requireArguments().getString("profileId")!!
    }
    private val analysisId: String by lazyNone {
        requireArguments().getString("id")!!
    }
    private val replyId: String by lazyNone {
        requireArguments().getString("replyId")!!
    }
    /**
     * Set once in onViewCreated and kept so the header view can be reached outside that method.
     */
    private var sourceBinding: ViewCommentReplySourceContentBinding? = null
    /**
     * Null until the state flow first delivers a result; delete and block events compare against
     * its id and author to decide whether they concern the header.
     */
    private var sourceComment: Comment? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> {
                parentFragmentManager.popBackStack()
            }

            R.id.tvCommentContent, BaseR.id.etInput, R.id.bottomInput, R.id.tvComment -> {
                // Replying needs the loaded source comment; until the state holds a result, these
                // taps do nothing.
                val comment = viewModel.state.value.result ?: return

                // show input sheet
                inputSheet?.dismissSafely()
                // A header reply targets the source comment itself: replyId and parentId are both
                // its id, and any draft saved under that id is restored through takeCurrentValue.
                inputSheet = BlockingCommentInputSheet
                    .newInstance(
                        SendInfo(
                            fromId = profileId,
                            resourceId = analysisId,
                            replyId = comment.id(),
                            content = viewModel.takeCurrentValue(comment.id()),
                            isReplyPage = true,
                            parentId = comment.id(),
                            idCoverNameInfo = comment.toCoverNameInfo(),
                        ),
                    )
                    .showSheet(
                        getString(WordingR.string.reply_to_x, comment.authorUsername()),
                        parentFragmentManager,
                    ) {
                        // The sheet only hands its result to the view model; success or failure
                        // comes back later on commentStatusFlow.
                        viewModel.sendComment(it)
                    }
            }

            R.id.ivCommentMore -> {
                val comment = viewModel.state.value.result ?: return
                // -1 is passed as the header's position; the edit and delete handlers below treat
                // a negative position as meaning the header rather than a list row.
                viewModel.showMoreMenu(
                    childFragmentManager,
                    comment as? ContentItem ?: return,
                    v,
                    -1,
                )
            }
        }
    }

    /**
     * Clicks from any adapter other than a CommentsAdapter, and rows that are not Comment items,
     * are ignored.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter !is CommentsAdapter) return
        val comment = commentsAdapter.getItem(position) as? Comment ?: return
        when (view.id) {
            R.id.layoutCommentCell, R.id.tvCommentContent -> {
                // show input sheet
                inputSheet?.dismissSafely()
                // Unlike the header reply, parentId stays the source comment's id so the reply is
                // threaded under the header, while replyToIdInfo names the tapped reply's author
                // and the draft is keyed by the tapped reply's id.
                inputSheet = BlockingCommentInputSheet
                    .newInstance(
                        SendInfo(
                            fromId = profileId,
                            resourceId = analysisId,
                            replyId = comment.id(),
                            content = viewModel.takeCurrentValue(comment.id()),
                            isReplyPage = true,
                            parentId = sourceComment?.id(),
                            replyToIdInfo = comment.toCoverNameInfo(),
                        ),
                    )
                    .showSheet(
                        getString(WordingR.string.reply_to_x, comment.authorUsername()),
                        parentFragmentManager,
                    ) {
                        viewModel.sendComment(it)
                    }
            }

            R.id.ivMore -> {
                viewModel.showMoreMenu(
                    childFragmentManager,
                    comment as? ContentItem ?: return,
                    view,
                    position,
                )
            }

            // If the reply already reports an up vote, voteComment is called with VoteType.UP;
            // otherwise voteAnalysis is called without a vote type. The position is passed so the
            // view model can refer back to the row.
            R.id.ivVote,
            R.id.tvVoteCount,
                -> {
                val item = adapter.getItem(position) as? Comment ?: return
                if (item.isVoteUp()) {
                    viewModel.voteComment(
                        profileId,
                        analysisId,
                        item.id(),
                        position,
                        VoteType.UP
                    )
                } else {
                    viewModel.voteAnalysis(
                        profileId,
                        analysisId,
                        item.id(),
                        position
                    )
                }
            }

            // Mirrors the up-vote branch: voteComment with VoteType.DOWN when isVoteDown() is
            // true, otherwise voteAnalysis with VoteType.DOWN.
            CommonR.id.ivDownVote,
            CommonR.id.tvDownVoteCount,
                -> {
                val item = adapter.getItem(position) as? Comment ?: return
                if (item.isVoteDown()) {
                    viewModel.voteComment(
                        profileId,
                        analysisId,
                        item.id(),
                        position,
                        VoteType.DOWN
                    )
                } else {
                    viewModel.voteAnalysis(
                        profileId,
                        analysisId,
                        item.id(),
                        position,
                        VoteType.DOWN
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A sheet left open would outlive the view it reports back to, so it is dismissed and the
        // reference dropped.
        inputSheet?.dismissSafely()
        inputSheet = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated with no parent and handed to the list later through a CustomViewAdapter; its
        // `content` binding reuses the comment cell layout.
        val sourceBinding = ViewCommentReplySourceContentBinding.inflate(
            layoutInflater,
            null,
            false
        )
        this.sourceBinding = sourceBinding
        val commentBinding = sourceBinding.content
        // The header hides the cell parts it does not use: the more button, profile badge views,
        // comment icon, reply summary, comment count and votes view; the avatar grows to 40dp and
        // the align line moves to 42dp to match.
        commentBinding.ivMore.isGone = true
        commentBinding.ivUserCover.updateLayoutParams {
            width = 40.dpToPx(requireContext())
            height = width
        }
        commentBinding.contentAlignLine.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            marginStart = 42.dpToPx(requireContext())
        }
        commentBinding.bgProfile.isGone = true
        commentBinding.tvProfileName.isGone = true
        commentBinding.tvProfileSubCat.isGone = true
        commentBinding.ivProfileCover.isGone = true
        commentBinding.ivProfileCatIcon.isGone = true
        commentBinding.ivUserCover.clipToRoundedOutlineDp(-1)

        commentBinding.ivComment.isGone = true
        commentBinding.summayReplyView.isGone = true
        commentBinding.tvCommentCount.isGone = true
        commentBinding.tvCommentContent.preventRichDoubleTap()
        commentBinding.votesView.isGone = true

        // A tap on the header text runs the reply branch of onClick.
        commentBinding.tvCommentContent.setOnClickListener(this)

        // With focus disabled, a tap on the bottom field opens the sheet through onClick instead
        // of letting the user type inline.
        binding.bottomInput.etInput.isFocusable = false
        binding.bottomInput.etInput.setOnClickListener(this)
        binding.bottomInput.tvComment.setOnClickListener(this)
        // Without an item animator, prepends, removals and payload updates are applied without
        // animation.
        binding.rvComments.itemAnimator = null
        // Registers the list and bottom input with the state layout; setLoadState is called on it
        // for every state emission below.
        binding.stateLayout.addStateViews(binding.rvComments, binding.bottomInput.root)

        // Uses the "primaryColor" argument when present, otherwise the gray_03 color.
        binding.navBar.setBackgroundColor(
            requireArguments().getInt(
                "primaryColor",
                colorOf(BaseR.color.gray_03)
            )
        )
        binding.navBar.setClickListener(this)
        // Optional; null is passed on unchanged.
        val awardId = requireArguments().getString("awardId")

        // Results of this request reach the page through viewModel.state, read by the first
        // collector below.
        viewModel.loadReplyDetail(
            profileId,
            analysisId,
            replyId,
            awardId,
        )

        // source comment
        launch {
            viewModel.state.collect {
                // The load state is applied before the null check, so loading and error display
                // update even when there is no result yet.
                binding.stateLayout.setLoadState(it.state)
                val comment = it.result ?: return@collect
                sourceComment = comment
                // Gives the adapter the source comment's id on every emission.
                commentsAdapter.setCommentId(comment.id())
                commentBinding.awardView.state.value = comment.awardSummary()
                placeholderRequest.load(comment.authorCoverUrl()).into(commentBinding.ivUserCover.cover)
                commentBinding.ivUserCover.hasVoice = comment.author()?.hasAudioMessages() == true
                placeholderRequest.load(comment.profileCoverUrl()).into(commentBinding.ivProfileCover)
                placeholderRequest.load(comment.profileCatUrl()).into(commentBinding.ivProfileCatIcon)
                commentBinding.labelsView.updateLabels(comment.voteLabels() ?: emptyList())
                commentBinding.tvUsername.setUsername(comment.authorUsername().orEmpty(), comment.author()?.roleBadges())
                commentBinding.tvProfileName.text = comment.profileName()
                commentBinding.tvProfileSubCat.text = comment.profileSubCatName()
                commentBinding.tvCommentContent.text = comment.richContent()
                // A deleted comment shows the deleted label in place of its content.
                commentBinding.tvDeleted.isVisible = comment.isDeleted()
                commentBinding.tvCommentContent.isGone = comment.isDeleted()
                commentBinding.tvTime.text =
                    DateFormatter.formatTime(requireContext(), comment.timestamp())
                // The hint uses the same text as the reply sheet's title.
                binding.bottomInput.etInput.hint = getString(WordingR.string.reply_to_x, comment.authorUsername())
                commentBinding.tvUserExtra.textView.bindUserPronoun(
                    comment.author(),
                    placeholderRequest
                )
                commentBinding.tvUserExtra.setTextEmptyGone(comment.authorExtra(requireContext()))
                commentBinding.votesView.bindVote(
                    comment.voteUpCount(),
                    comment.voteDownCount(),
                    comment.voteState(),
                )
                // Rebound on each emission so the listener uses the latest comment; nothing
                // happens when the author id is null.
                commentBinding.ivUserCover.setOnClickListener {
                    comment.authorUserId()?.let { Router.toUser(it) }
                }
            }
        }

        // total
        launch {
            viewModel.replyCountFlow.collect {
                // Each emitted count replaces the total text in the header.
                sourceBinding.tvTotal.text = getString(WordingR.string.x_total, it)
            }
        }

        // bus events
        launch {
            EventBusPoster.watch { event ->
                when (event) {
                    is ReplyDeletedEvent -> {
                        // Events for another profile or analysis are ignored.
                        if (event.profileId == profileId && event.analysisId == analysisId) {
                            // source comment deleted
                            if (event.position < 0 && event.commentId == sourceComment?.id()) {
                                // A negative position with the header's id means the source
                                // comment itself was deleted, so the page is closed.
                                parentFragmentManager.popBackStack()
                                return@watch
                            }

                            // Only replies whose parent is this header are handled; null or empty
                            // parent ids are skipped.
                            if (sourceComment?.id() != event.parentId) return@watch
                            if (event.parentId.isNullOrEmpty()) return@watch
                            // The id check guards against a stale position: if the row at that
                            // index is no longer the deleted reply, nothing is removed.
                            val comment = commentsAdapter.getItemOrNull(event.position) as? Comment

                            // check reply id
                            if (comment == null || comment.id() != event.commentId) return@watch

                            // The count drops by one both here and in CommentDetailViewModel.
                            commentsAdapter.removeReplyAt(event.position)
                            viewModel.addReplyCount(-1)
                            loadViewModel(CommentDetailViewModel::class.java, true).changeReplyCount(-1)
                        }
                    }

                    is OtherActionEvent -> {
                        // A row is refreshed with the event's payload only for a non-negative
                        // position whose item still has the event's comment id.
                        if (event.position >= 0) {
                            val comment = commentsAdapter.getItemOrNull(event.position) as? Comment
                            if (comment?.id() == event.commentId) {
                                commentsAdapter.notifyItemChanged(event.position, event.payload)
                            }
                        }
                    }

                    is PostAnalysisEvent -> {
                        // Only posts of type ANALYSIS_REPLY change the reply list.
                        if (event.type == GroupType.ANALYSIS_REPLY) {
                            commentsAdapter.updateReply(event.comment)
                        }
                    }

                    is BlockedUserEvent -> {
                        // If the blocked user wrote the source comment, the whole page closes. It
                        // finishes the host activity when there is one, otherwise popBackStackOrFinish().
                        if (sourceComment?.authorUserId() == event.uid) {
                            if (activity is CommentReplyDetailActivity) {
                                activity?.finish()
                            } else {
                                popBackStackOrFinish()
                            }
                        } else {
                            launch {
                                // The filtered copy is built and set on the main thread, where the
                                // adapter changes. Every comment by the blocked user is dropped.
                                withContext(Dispatchers.Main) {
                                    val list = commentsAdapter.currentItems()
                                        .filter { item ->
                                            !(item is Comment && item.authorUserId() == event.uid)
                                        }
                                    commentsAdapter.setItems(list)
                                }
                            }
                        }
                    }
                }
            }
        }

        // new reply
        launch {
            // Null and loading statuses are skipped, so the collector sees only finished results.
            viewModel.commentStatusFlow.filterNotNull()
                .filter {
                    !AnalysisEvent(it).state().isLoading()
                }
                .collect {
                    val (_, _, analysis) = it
                    // A finished status with no reply in its third component hides the keyboard
                    // but leaves the sheet open with its text.
                    if (analysis == null) {
                        inputSheet?.hideKeyboard()
                        return@collect
                    }

                    // dismiss sheet
                    inputSheet?.dismissSafely()

                    // update reply list
                    commentsAdapter.prependItems(listOf(analysis))

                    val detailViewModel: CommentDetailViewModel = loadViewModel(
                        CommentDetailViewModel::class.java,
                        true,
                    )
                    // Both reply counts rise by one, matching the decrement done on deletion.
                    detailViewModel.changeReplyCount(1)

                    viewModel.addReplyCount(1)

                    // Position 1 is the first row after the header at index 0, so the new reply
                    // comes into view.
                    scrollToPosition(1)
                }
        }

        // edit result
        launch {
            viewModel.editEventFlow
                .onEach { state ->
                    if (!isActive) return@onEach
                    // The sheet is dismissed for every emission, including null and error states.
                    inputSheet?.dismissSafely()

                    if (state == null || state.state == LoadState.ERROR) return@onEach
                    val comment = state.comment
                    val position = state.position
                    // On success a negative position updates the header text with content(), and
                    // any other position refreshes that row; the state is then posted to the event
                    // bus.
                    if (state.state == LoadState.SUCCESS) {
                        if (state.position < 0) {
                            commentBinding.tvCommentContent.text = comment.content()
                        } else {
                            commentsAdapter.notifyItemChanged(position)
                        }
                        EventBusPoster.post(state)
                    } else {
                        // show input sheet
                        inputSheet = BlockingCommentInputSheet
                            .newInstance(
                                SendInfo(
                                    fromId = comment.profileId() ?: profileId,
                                    resourceId = analysisId,
                                    replyId = comment.id(),
                                    content = comment.content(),
                                    parentId = sourceComment?.id(),
                                    isEdit = true,
                                    functionList = comment.functionList(),
                                ),
                            )
                            .showSheet(
                                getString(WordingR.string.reply_to_x, comment.authorUsername()),
                                parentFragmentManager,
                            ) {
                                // requireNotNull throws if the sheet returns no content.
                                viewModel.editComment(comment, requireNotNull(it.sendInfo.content), position)
                            }
                    }
                }
                .logErrors()
                .collect()
        }

        // adapter
        binding.rvComments.layoutManager = LinearLayoutManager(requireContext())

        // Next pages come from viewModel.replyPages(); the result callback is left empty. The
        // header adapter is then added at index 0 of the returned adapter.
        binding.rvComments.adapter = commentsAdapter.configureLoadMore(
            lifecycle,
            resultCollect = { _, _ ->
            },
        ) {
            viewModel.replyPages()
        }
            .apply {
                addAdapter(
                    0,
                    CustomViewAdapter {
                        sourceBinding.root
                    }
                )
            }

        // Set after the adapter is attached; from here on, reply-row clicks reach onItemClick.
        commentsAdapter.callback = this
    }

    fun scrollToPosition(position: Int) {
        (binding.rvComments.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        // The posted retry runs only while the fragment still has a context, so a detached
        // fragment skips it.
        binding.rvComments.post {
            this.context?.also {
                // scroll again after the next layout pass
                (binding.rvComments.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
    }
}
