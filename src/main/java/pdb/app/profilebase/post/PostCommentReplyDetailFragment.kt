/*
 * Shows one comment as a header above a paged list of its replies, and lets the user reply to,
 * vote on, open menus for and edit either of them. The header's comment comes from combining the
 * shared detail view model's current comment with this screen's root reply, and it is kept in step
 * by observers of vote updates, event bus events, hidden ids and edit states. Edit states from the
 * shared view model pass through a chain of wrapping flows: page filtering, sheet dismissal, error
 * dropping, in-place binding of successes, and finally an input sheet for the rest. The header
 * occupies adapter position 0, so list indices are shifted by one when scrolling.
 */
package pdb.app.profilebase.post

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.R
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.CommentsAdapter
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.databinding.FragmentPostCommentReplyDetailBinding
import pdb.app.profilebase.databinding.ViewCommentReplySourceContentBinding
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.repo.common.VoteType
import unnamed.Comment
import unnamed.DeleteEvent
import unnamed.DensityUtils
import unnamed.EventBus
import unnamed.EventBusPoster
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.checkReplyConsent
import unnamed.clipToRoundedOutlineDp
import unnamed.setupReadMore
import unnamed.toCoverNameInfo
import pdb.app.base.R as BaseR
import pdb.app.common.R as CommonR
import pdb.app.wording.R as WordingR
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pdb.app.repo.audios.Audio
import pdb.app.repo.audios.AudioInfo
import pdb.app.repo.post.PostImage
import pdb.app.repo.community.CommunityPost
import unnamed.EditReplyState
import unnamed.LoadState

class PostCommentReplyDetailFragment : BaseUserCommentFragment<PostCommentReplyDetailViewModel>(
    R.layout.fragment_post_comment_reply_detail,
    PostCommentReplyDetailViewModel::class.java,
), View.OnClickListener, OnItemClickListener {
    /**
     * Binds against requireView, so reading it before a view exists or after it is destroyed
     * throws.
     */
    val binding: FragmentPostCommentReplyDetailBinding by ViewBindingProperty { fragment: Fragment ->
        FragmentPostCommentReplyDetailBinding.bind(fragment.requireView())
    }
    /**
     * Header view binding, created in onViewCreated and cleared in onDestroyView.
     */
    private var sourceBinding: ViewCommentReplySourceContentBinding? = null
    /**
     * The input sheet currently shown; each path that opens a sheet dismisses this one first, so
     * only one is tracked.
     */
    var commentSheet: BlockingCommentInputSheet? = null
    /**
     * Last comment bound into the header; used as the fallback target for header clicks and
     * compared by id to route updates and hides to the header.
     */
    var sourceComment: Comment? = null
    val commentsAdapter = CommentsAdapter(showCommentCount = true)
    /**
     * These arguments are required; a missing key makes the !! throw when the property is first
     * read.
     */
    val boardId: String by lazy { requireArguments().getString("boardId")!! }
    val postId: String by lazy { requireArguments().getString("postId")!! }
    /**
     * Read from the "replyId" argument; a DeleteEvent whose cid equals it hides the header.
     */
    val rootId: String by lazy { requireArguments().getString("replyId")!! }

    /**
     * Header, comment bar and bottom input clicks all land here, and each comment branch resolves
     * its target the same way, returning silently when no comment is available.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> parentFragmentManager.popBackStack()
            R.id.tvCommentContent, BaseR.id.etInput, R.id.bottomInput, R.id.tvComment -> {
                val commentDetailViewModel = loadViewModel(PostCommentDetailViewModel::class.java, true)
                // The detail view model's current comment takes precedence over the header's
                // sourceComment here, while the header itself prefers rootReply.
                val sourceComment = commentDetailViewModel.currentComment.value ?: this.sourceComment ?: return
                val feedItem = viewModel.post ?: return
                // When reply consent is not given, no sheet opens and any existing sheet is left
                // as it is.
                if (!feedItem.checkReplyConsent(requireContext())) return
                commentSheet?.dismissSafely()
                // The draft stored under this comment's id prefills the sheet, and the lambda
                // saves edits back under the same id, so reopening the sheet restores unsent text.
                val sheet = BlockingCommentInputSheet.newInstance(
                    SendInfo(
                        boardId, postId, sourceComment.id(),
                        viewModel.draftFor(sourceComment.id()), true,
                        idCoverNameInfo = sourceComment.toCoverNameInfo()
                    ),
                    true,
                    feedItem.canPostAudio
                ) {
                    viewModel.saveDraft(sourceComment.id(), it)
                }
                val hintText = getString(WordingR.string.reply_to_x, sourceComment.authorUsername())
                // Send results go to the view model, and the returned sheet is kept so later opens
                // and onDestroyView can dismiss it.
                commentSheet = sheet.showSheet(hintText, parentFragmentManager) { viewModel.handleSendResult(it) }
            }

            R.id.ivCommentMore -> {
                val commentDetailViewModel = loadViewModel(PostCommentDetailViewModel::class.java, true)
                val comment = commentDetailViewModel.currentComment.value ?: sourceComment ?: return

                // Position -1 marks the header comment rather than a list row, matching the -1
                // passed to the vote calls below.
                viewModel.showCommentMenu(
                    parentFragmentManager,
                    comment,
                    v,
                    -1,
                    post = viewModel.post,
                    isBlockUserVisible = false
                )
            }

            R.id.ivVote, R.id.tvVoteCount -> {
                val commentDetailViewModel = loadViewModel(PostCommentDetailViewModel::class.java, true)
                val comment = commentDetailViewModel.currentComment.value ?: sourceComment ?: return

                // Acts as a toggle: an existing up vote is cancelled; otherwise a vote is cast,
                // passing no type, unlike the down branch.
                if (comment.isVoteUp()) {
                    viewModel.cancelVote(boardId, postId, comment.id(), -1, VoteType.UP)
                } else {
                    viewModel.vote(boardId, postId, comment.id(), -1)
                }
            }

            CommonR.id.ivDownVote, CommonR.id.tvDownVoteCount -> {
                val commentDetailViewModel = loadViewModel(PostCommentDetailViewModel::class.java, true)
                val comment = commentDetailViewModel.currentComment.value ?: sourceComment ?: return

                // Same toggle for down votes, always passing VoteType.DOWN explicitly.
                if (comment.isVoteDown()) {
                    viewModel.cancelVote(boardId, postId, comment.id(), -1, VoteType.DOWN)
                } else {
                    viewModel.vote(boardId, postId, comment.id(), -1, VoteType.DOWN)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated with no parent; the view is attached later as the first adapter section through
        // CustomViewAdapter.
        val sourceBinding = ViewCommentReplySourceContentBinding.inflate(layoutInflater, null, false)
        this.sourceBinding = sourceBinding
        sourceBinding.content.run {
            ivMore.isVisible = false
            // The header avatar is sized to 40dp square and the content line is offset by 42dp to
            // sit beside it.
            ivUserCover.updateLayoutParams<ViewGroup.LayoutParams> {
                val size = DensityUtils.dpToPx(40, context)
                width = size
                height = size
            }
            contentAlignLine.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginStart = DensityUtils.dpToPx(42, requireContext())
            }
            ivAvatarFrame.setExtraScale(0.88f)
            bgProfile.isVisible = false
            tvProfileName.isVisible = false
            tvProfileSubCat.isVisible = false
            ivProfileCover.isVisible = false
            ivProfileCatIcon.isVisible = false
            ivUserCover.clipToRoundedOutlineDp(-1)
            ivComment.isVisible = false
            summayReplyView.isVisible = false
            tvCommentCount.isVisible = false
            tvCommentContent.setupReadMore()
            votesView.isVisible = false
            // Tapping the header text goes through onClick and opens a reply sheet for the header
            // comment.
            tvCommentContent.setOnClickListener(this@PostCommentReplyDetailFragment)
        }

        binding.apply {
            commentBar.ivCommentMore.isFocusable = false
            commentBar.ivCommentMore.setOnClickListener(this@PostCommentReplyDetailFragment)
            commentBar.tvComment.setOnClickListener(this@PostCommentReplyDetailFragment)
            // Bottom input clicks also go through onClick, where the bottomInput and etInput ids
            // open the reply sheet.
            bottomInput.clickListener = this@PostCommentReplyDetailFragment
        }
        // The shared view model is bound before edit states are observed and before loading
        // starts.
        val sharedViewModel = loadViewModel(SharePostCommentViewModel::class.java, true)
        viewModel.bindShareViewModel(sharedViewModel)
        observeReplyComments(sharedViewModel, sourceBinding)

        // Optional argument; it may be null and is passed on as is.
        val awardId = requireArguments().getString("awardId")
        viewModel.load(boardId, postId, rootId, awardId)

        val sourceBinder = CommentSourceBinder(this, sourceBinding)
        // Emits whenever either source changes and prefers rootReply. For example, with rootReply
        // null and currentComment C the header shows C, and once rootReply R arrives it shows R.
        // When both are null the header is hidden.
        observe {
            combine(
                loadViewModel(PostCommentDetailViewModel::class.java, true).currentComment,
                viewModel.rootReply,
            ) { comment, reply -> reply ?: comment }
                .collect { comment ->
                    sourceComment = comment
                    sourceBinding.root.isVisible = comment != null
                    sourceBinder.bindComment(comment)
                }
        }

        observe {
            viewModel.replyCountState.collect(CommentTotalCountCollector(sourceBinding, this@PostCommentReplyDetailFragment))
        }

        observe {
            // If the updated comment is the header's, the header is rebound. Otherwise, the list
            // row with the same id is replaced through a diff, and an id found nowhere leaves the
            // list unchanged.
            viewModel.updatedComment.collect { comment ->
                if (comment.id() == sourceComment?.id()) {
                    sourceComment = comment
                    sourceBinding.root.isVisible = true
                    sourceBinder.bindComment(comment)
                } else {
                    // A reply row voted here shows the reply as the server now has it.
                    commentsAdapter.refreshWithDiff(commentsAdapter.snapshotItems().map { if ((it as? Comment)?.id() == comment.id()) comment else it })
                }
            }
        }

        observe {
            // A reply sent here is listed at once.
            CreateCommentFlow(EventBus.events().filterIsInstance()).collect(PostCommentCreateCollector(this@PostCommentReplyDetailFragment))
        }

        observe {
            EventBusPoster.watch { event ->
                // A reply deleted, voted, edited or its author blocked elsewhere (or from a row's menu here).
                PostCommentEventHandler(this@PostCommentReplyDetailFragment, sourceBinding)(event)
                // Runs after the shared handler, so a deletion of the root reply also hides the
                // header.
                if (event is DeleteEvent && event.cid == rootId) {
                    sourceBinding.root.isVisible = false
                }
            }
        }

        observe {
            // Null positions are skipped. A list index of 3 becomes adapter position 4.
            viewModel.scrollPosition
                .filterNotNull()
                // The source content header sits at adapter position 0
                .map { it + 1 }
                .collect { scrollToPosition(it) }
        }

        observe {
            // Hiding the header's comment hides the whole header view.
            sharedViewModel.hiddenCommentId.collect { id ->
                if (id == sourceComment?.id()) {
                    sourceBinding.root.isVisible = false
                }
            }
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The returned adapter wraps commentsAdapter with a load-more hook that calls
        // viewModel.loadMore. The header is inserted at index 0 of this wrapper, not of
        // commentsAdapter.
        val adapter = commentsAdapter.withLoadMore(lifecycle = lifecycle, loadMoreLoad = {
            viewModel.loadMore()
        })
        adapter.addAdapter(
            0,
            CustomViewAdapter { sourceBinding.root },
        )
        binding.recyclerView.adapter = adapter

        // Set last, so row clicks are routed to onItemClick once the list is attached.
        commentsAdapter.callback = this
    }

    /**
     * Dismisses any open sheet and drops the header binding so nothing refers to the destroyed
     * view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        commentSheet?.dismissSafely()
        commentSheet = null
        sourceBinding = null
    }

    /**
     * Negative positions are ignored; the scroll aligns the target row's top with the list's top.
     */
    private fun scrollToPosition(position: Int) {
        if (position < 0) return
        val manager = binding.recyclerView.layoutManager as? LinearLayoutManager ?: return
        manager.scrollToPositionWithOffset(position, 0)
        // Repeat the scroll once the queued layout pass has run
        binding.recyclerView.post {
            // If the fragment has lost its context by the time the posted action runs, the second
            // scroll is skipped.
            context ?: return@post
            (binding.recyclerView.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * Only Comment items from CommentsAdapter are handled; other adapters and item types are
     * ignored.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter !is CommentsAdapter) return
        val item = commentsAdapter.getItem(position)
        if (item !is Comment) return
        when (view.id) {
            // A row tap opens a reply sheet addressed to that row. Unlike the header path, its
            // SendInfo also carries the header comment's id, which may be null.
            R.id.layoutCommentCell, R.id.tvCommentContent -> {
                commentSheet?.dismissSafely()
                val post = viewModel.post ?: return
                if (!post.checkReplyConsent(requireContext())) return
                val sheet = BlockingCommentInputSheet.newInstance(
                    SendInfo(
                        boardId,
                        postId,
                        item.id(),
                        viewModel.draftFor(item.id()),
                        true,
                        sourceComment?.id(),
                        idCoverNameInfo = item.toCoverNameInfo()
                    ),
                    true,
                    post.canPostAudio
                ) {
                    viewModel.saveDraft(item.id(), it)
                }
                val hintText = getString(WordingR.string.reply_to_x, item.authorUsername())
                commentSheet = sheet.showSheet(hintText, parentFragmentManager) { viewModel.handleSendResult(it) }
            }

            // Row menus get the real position, the adapter's opUid and any AIFriendAPIModel
            // instance found, with blocking hidden and locking available.
            R.id.ivMore -> viewModel.showCommentMenu(
                parentFragmentManager,
                item,
                view,
                position,
                post = viewModel.post,
                isBlockUserVisible = false,
                opUid = commentsAdapter.opUid,
                aiFriend = findInstance(AIFriendAPIModel::class.java),
                isLockedAvailable = true
            )

            // Same up/down toggle as the header, but passing the row position so the view model
            // can target that item.
            R.id.ivVote, R.id.tvVoteCount -> {
                val comment = adapter.getItem(position) as? Comment ?: return
                if (comment.isVoteUp()) {
                    viewModel.cancelVote(boardId, postId, comment.id(), position, VoteType.UP)
                } else {
                    viewModel.vote(boardId, postId, comment.id(), position)
                }
            }

            CommonR.id.ivDownVote, CommonR.id.tvDownVoteCount -> {
                val comment = adapter.getItem(position) as? Comment ?: return
                if (comment.isVoteDown()) {
                    viewModel.cancelVote(boardId, postId, comment.id(), position, VoteType.DOWN)
                } else {
                    viewModel.vote(boardId, postId, comment.id(), position, VoteType.DOWN)
                }
            }
        }
    }

    /**
     * Always true, so the first condition in ReplyFilterFlow reduces to the referFeedId check.
     */
    private val isReplyPage: Boolean
        get() = true

    /**
     * Order of the chain: ReplyFilterFlow keeps states for this page, onEach dismisses the open
     * sheet, ErrorFilterFlow drops errors, ReplyContentFlow applies successes in place, and
     * ReplySheetCollector opens an edit sheet for whatever remains. The collection is tied to the
     * view lifecycle scope.
     */
    private fun observeReplyComments(
        sharePostCommentViewModel: SharePostCommentViewModel,
        sourceBinding: ViewCommentReplySourceContentBinding,
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            ReplyContentFlow(
                sourceBinding,
                ErrorFilterFlow(
                    ReplyFilterFlow(sharePostCommentViewModel.state.filterNotNull())
                        .onEach { commentSheet?.dismissSafely() }
                )
            ).collect(ReplySheetCollector(sharePostCommentViewModel))
        }
    }

    /**
     * Forwards every state except LoadState.ERROR.
     */
    private inner class ErrorFilterFlow(val flow: Flow<EditReplyState>) : Flow<EditReplyState> {
        override suspend fun collect(collector: FlowCollector<EditReplyState>) {
            flow.collect(object : FlowCollector<EditReplyState> {
                override suspend fun emit(value: EditReplyState) {
                    if (value.state != LoadState.ERROR) {
                        collector.emit(value)
                    }
                }
            })
        }
    }

    /**
     * A state passes if its original comment is a CommunityPost with a non-empty referFeedId, or
     * if its position is negative and its original's id equals the header's. For example, position
     * -1 with the header's id passes; position 2 on a non-CommunityPost is dropped.
     */
    private inner class ReplyFilterFlow(val flow: Flow<EditReplyState>) : Flow<EditReplyState> {
        override suspend fun collect(collector: FlowCollector<EditReplyState>) {
            flow.collect(object : FlowCollector<EditReplyState> {
                override suspend fun emit(value: EditReplyState) {
                    val isReplyPos = isReplyPage
                            && !(value.getOriginalComment() as? CommunityPost)?.referFeedId().isNullOrEmpty()
                    val onlyObserveCurrentComments = value.position < 0
                            && value.getOriginalComment().id() == this@PostCommentReplyDetailFragment.sourceComment?.id()
                    val sendReply = isReplyPos
                            || onlyObserveCurrentComments
                    if (sendReply) {
                        collector.emit(value)
                    }
                }
            })
        }
    }

    private inner class ReplyContentFlow(val binding: ViewCommentReplySourceContentBinding, val flow: Flow<EditReplyState>) : Flow<EditReplyState> {
        private inner class ContentBinder(val collector: FlowCollector<EditReplyState>) :
            FlowCollector<EditReplyState> {
            override suspend fun emit(value: EditReplyState) {
                val replyD = value.comment
                val adapterItemPosition = value.positionIndex
                // On success, a negative position rebinds the header's text and images; otherwise
                // only the row at positionIndex is redrawn. Note that position and positionIndex
                // are separate fields.
                if (value.state == LoadState.SUCCESS) {
                    if (value.position < 0) {
                        binding.sourceContent.content.setText(replyD.content())
                        // A non-CommunityPost or missing images gives an empty list, which clears
                        // the header's images.
                        val postImages = (replyD as? CommunityPost)?.postImages() as List<PostImage>? ?: emptyList()
                        binding.sourceContent.postImages.bindImages(postImages)
                    } else {
                        commentsAdapter.notifyItemChanged(adapterItemPosition)
                    }
                }
                // successful edits are handled here, everything else opens the input sheet
                if (value.state != LoadState.SUCCESS) {
                    collector.emit(value)
                }
            }
        }

        override suspend fun collect(collector: FlowCollector<EditReplyState>) {
            flow.collect(ContentBinder(collector))
        }
    }

    /**
     * Opens an edit sheet prefilled from the comment: its content, referId, images, function list,
     * and audios converted to AudioInfo with a parsed Uri and a float duration.
     */
    private inner class ReplySheetCollector(val sharePostCommentViewModel: SharePostCommentViewModel) : FlowCollector<EditReplyState> {
        override suspend fun emit(value: EditReplyState) {
            val replyD: Comment = value.comment
            val adapterItemPosition = value.positionIndex
            val communityPost = replyD as? CommunityPost
            val postImages = communityPost?.postImages() as List<PostImage>?
            val audios = (communityPost?.audios() as List<Audio>?)?.map { audioItem ->
                AudioInfo(Uri.parse(audioItem.url), audioItem.duration.toFloat(), audioItem.metadata)
            }
            val sendInfo = SendInfo(
                boardId,
                postId,
                replyD.id(),
                replyD.content(),
                true,
                replyD.referId(),
                true,
                images = postImages,
                audioMetadata = audios,
                functionList = replyD.functionList()
            )
            // Audio is allowed only when the comment's board explicitly permits it; a missing
            // board or a non-CommunityPost gives false.
            val canPostAudio = communityPost?.board()?.canPostAudio == true
            val sheet = BlockingCommentInputSheet.newInstance(
                sendInfo,
                true,
                canPostAudio
            )
            val title = getString(
                WordingR.string.reply_to_x,
                replyD.authorUsername()
            )
            // On submit, the edit is handed to the shared view model with the original comment and
            // its adapter position, and the new sheet replaces the tracked one.
            commentSheet = sheet.showSheet(title, parentFragmentManager) {
                sharePostCommentViewModel.onEditSelected(replyD, it, adapterItemPosition)
            }
        }
    }
}
