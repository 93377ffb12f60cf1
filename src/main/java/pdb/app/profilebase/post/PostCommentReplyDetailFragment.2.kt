/*
 * Shows the reply thread under one post comment: a header view holding the source comment sits at
 * adapter position 0, and the paged replies from CommentsAdapter follow it. The ids come from the
 * fragment arguments and start the view model's load. The header is kept in sync from several
 * flows: the shared detail comment combined with rootReply, comment updates, deletion events and
 * hidden ids. Taps on the header, comment bar or bottom input reply to the detail comment, and
 * taps on list rows reply to that row. Any open input sheet is dismissed before another is shown
 * and when the view is destroyed.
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
import unnamed.DensityUtils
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

/**
 * Serves as the click listener for the header and bar views and as the item click callback of
 * CommentsAdapter.
 */
class PostCommentReplyDetailFragment : BaseUserCommentFragment<PostCommentReplyDetailViewModel>(
    R.layout.fragment_post_comment_reply_detail,
    PostCommentReplyDetailViewModel::class.java,
), View.OnClickListener, OnItemClickListener {
    private val binding: FragmentPostCommentReplyDetailBinding by ViewBindingProperty { fragment: Fragment ->
        FragmentPostCommentReplyDetailBinding.bind(fragment.requireView())
    }
    /**
     * Inflated in onViewCreated and handed to the recycler as its first row instead of being part
     * of the fragment layout.
     */
    private var sourceBinding: ViewCommentReplySourceContentBinding? = null
    private var commentSheet: BlockingCommentInputSheet? = null
    /**
     * The comment currently shown in the header; updated comments and hidden ids are matched
     * against its id, and it is sent along as the source id when replying to a list row.
     */
    private var sourceComment: Comment? = null
    private val commentsAdapter = CommentsAdapter(isDetail = true)
    /**
     * These arguments must be present: the `!!` throws on first access if a key is missing, and
     * lazy delays the read until arguments are attached.
     */
    private val boardId: String by lazy { requireArguments().getString("boardId")!! }
    private val postId: String by lazy { requireArguments().getString("postId")!! }
    /**
     * Read from the "replyId" key; deletion events are compared against this value rather than
     * against sourceComment.
     */
    private val rootId: String by lazy { requireArguments().getString("replyId")!! }

    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> parentFragmentManager.popBackStack()
            R.id.tvCommentContent, BaseR.id.etInput, R.id.bottomInput, R.id.tvComment -> {
                // Nothing opens until the detail comment and the post are loaded and the reply
                // consent check passes.
                val commentDetailViewModel = loadViewModel(PostCommentDetailViewModel::class.java, true)
                val sourceComment = commentDetailViewModel.comment.value ?: return
                val feedItem = viewModel.post ?: return
                if (!feedItem.checkReplyConsent(requireContext())) return
                // Closes a previously opened sheet so only one input sheet is shown at a time.
                commentSheet?.dismissSafely()
                val sheet = BlockingCommentInputSheet.create(
                    SendInfo(
                        boardId, postId, sourceComment.id(),
                        viewModel.draftFor(sourceComment.id()), true,
                        userInfo = sourceComment.toCoverNameInfo()
                    ),
                    true,
                    feedItem.canPostAudio
                ) {
                    // Drafts are keyed by comment id, so reopening the sheet for the same comment
                    // gets its text back through draftFor.
                    viewModel.saveDraft(sourceComment.id(), it)
                }
                val hintText = getString(WordingR.string.reply_to_x, sourceComment.authorUsername())
                // The returned sheet is kept so later taps and onDestroyView can dismiss it; send
                // results go to the view model.
                commentSheet = sheet.showSheet(hintText, parentFragmentManager) { viewModel.handleSendResult(it) }
            }

            R.id.ivCommentMore -> {
                val commentDetailViewModel = loadViewModel(PostCommentDetailViewModel::class.java, true)
                val comment = commentDetailViewModel.comment.value ?: return

                // The header comment is not a CommentsAdapter row, so -1 is passed where row
                // handlers pass the adapter position.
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
                val comment = commentDetailViewModel.comment.value ?: return

                // Toggles: an existing up-vote is cancelled, otherwise vote is called without a
                // type argument.
                if (comment.isVoteUp()) {
                    viewModel.cancelVote(boardId, postId, comment.id(), -1, VoteType.UP)
                } else {
                    viewModel.vote(boardId, postId, comment.id(), -1)
                }
            }

            CommonR.id.ivDownVote, CommonR.id.tvDownVoteCount -> {
                val commentDetailViewModel = loadViewModel(PostCommentDetailViewModel::class.java, true)
                val comment = commentDetailViewModel.comment.value ?: return

                // Same toggle for down-votes, passing VoteType.DOWN explicitly on both paths.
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
        // Inflated without a parent and not attached, because CustomViewAdapter places it in the
        // list itself.
        val sourceBinding = ViewCommentReplySourceContentBinding.inflate(layoutInflater, null, false)
        this.sourceBinding = sourceBinding
        // The header reuses the list cell layout but hides the profile, reply summary, counts,
        // votes and more icon; its text still routes taps to onClick.
        sourceBinding.replyItem.run {
            ivMore.isVisible = false
            // Enlarges the avatar to 40dp and moves the content line to 42dp so the text lines up
            // beside the bigger avatar.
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
            tvCommentContent.setOnClickListener(this@PostCommentReplyDetailFragment)
        }

        // The bar's more button and comment label and the bottom input all go to onClick, which
        // opens the header menu or a reply sheet.
        binding.apply {
            commentBar.ivCommentMore.isFocusable = false
            commentBar.ivCommentMore.setOnClickListener(this@PostCommentReplyDetailFragment)
            commentBar.tvComment.setOnClickListener(this@PostCommentReplyDetailFragment)
            bottomInput.setClickListener(this@PostCommentReplyDetailFragment)
        }
        val sharedViewModel = loadViewModel(SharePostCommentViewModel::class.java, true)
        viewModel.bindShareViewModel(sharedViewModel)

        // awardId is optional and may be null when passed to load.
        val awardId = requireArguments().getString("awardId")
        viewModel.load(boardId, postId, rootId, awardId)

        val sourceBinder = CommentSourceBinder(this, sourceBinding)
        observe {
            // combine emits only after both flows have a value; a non-null rootReply wins over the
            // detail comment, e.g. rootReply null and comment C shows C, and both null hides the
            // header.
            combine(
                loadViewModel(PostCommentDetailViewModel::class.java, true).comment,
                viewModel.rootReply,
            ) { comment, reply -> reply ?: comment }
                .collect { comment ->
                    sourceComment = comment
                    sourceBinding.root.isVisible = comment != null
                    sourceBinder.bindComment(comment)
                }
        }

        observe {
            // Only an update whose id matches the header comment rebinds it, and that also makes
            // the header visible again.
            viewModel.updatedComment.collect { comment ->
                if (comment.id() == sourceComment?.id()) {
                    sourceComment = comment
                    sourceBinding.root.isVisible = true
                    sourceBinder.bindComment(comment)
                }
            }
        }

        observe {
            EventBusPoster.watch(handler = { deletedId: String ->
                if (deletedId == rootId) {
                    sourceBinding.root.isVisible = false
                }
            })
        }

        observe {
            // For example, a view model position of 3 becomes adapter position 4.
            viewModel.scrollPosition
                .filterNotNull()
                // The source content header sits at adapter position 0
                .map { it + 1 }
                .collect { scrollToPosition(it) }
        }

        observe {
            // A comment hidden through the shared view model hides the header when it is the one
            // shown.
            sharedViewModel.hiddenCommentId.collect { id ->
                if (id == sourceComment?.id()) {
                    sourceBinding.root.isVisible = false
                }
            }
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Reaching the end of the list calls loadMore; the wrapper is tied to the view lifecycle.
        val adapter = commentsAdapter.withLoadMore(lifecycle = lifecycle) {
            viewModel.loadMore()
        }
        // Inserting the header at index 0 of the wrapping adapter shifts every reply row down by
        // one, which the scroll mapping above relies on.
        adapter.addAdapter(
            0,
            CustomViewAdapter(valueProvider = { sourceBinding.root }),
        )
        binding.recyclerView.adapter = adapter

        commentsAdapter.setCallback(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The sheet is dismissed with the view and the reference cleared so a later view does not
        // keep a stale sheet.
        commentSheet?.dismissSafely()
        commentSheet = null
    }

    private fun scrollToPosition(position: Int) {
        // Negative targets are ignored; after the +1 mapping only a scrollPosition below -1
        // reaches here negative.
        if (position < 0) return
        val manager = binding.recyclerView.layoutManager as? LinearLayoutManager ?: return
        // Offset 0 puts the target row at the top of the list.
        manager.scrollToPositionWithOffset(position, 0)
        // Repeat the scroll once the queued layout pass has run
        binding.recyclerView.post {
            // The posted block can run after the fragment has detached, so it stops when there is
            // no context.
            context ?: return@post
            (binding.recyclerView.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(position, 0)
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Only row clicks from CommentsAdapter on Comment items are handled; anything else returns
        // early.
        if (adapter !is CommentsAdapter) return
        val item = commentsAdapter.getItem(position)
        if (item !is Comment) return
        when (view.id) {
            R.id.layoutCommentCell, R.id.tvCommentContent -> {
                // Unlike the header path, the old sheet is closed before the post and consent
                // checks, so a failed check still leaves no sheet open.
                commentSheet?.dismissSafely()
                val post = viewModel.post ?: return
                if (!post.checkReplyConsent(requireContext())) return
                // The reply targets the tapped row, and the header comment's id (null if the
                // header is not loaded yet) is passed as the extra source id.
                val sheet = BlockingCommentInputSheet.create(
                    SendInfo(
                        boardId,
                        postId,
                        item.id(),
                        viewModel.draftFor(item.id()),
                        true,
                        sourceComment?.id(),
                        userInfo = item.toCoverNameInfo()
                    ),
                    true,
                    post.canPostAudio
                ) {
                    viewModel.saveDraft(item.id(), it)
                }
                val hintText = getString(WordingR.string.reply_to_x, item.authorUsername())
                commentSheet = sheet.showSheet(hintText, parentFragmentManager) { viewModel.handleSendResult(it) }
            }

            // Row menus get the real position plus the adapter's opUid and an AIFriendAPIModel
            // found through findInstance, and the locked option is available, unlike the header
            // menu.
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

            R.id.ivVote, R.id.tvVoteCount -> {
                // The item is re-read with a safe cast, and the toggle rule matches the header's
                // but uses the row position.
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
}
