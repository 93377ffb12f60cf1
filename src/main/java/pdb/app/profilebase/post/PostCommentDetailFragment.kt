package pdb.app.profilebase.post

import pdb.app.fundation.award.AwardRankingSheet
import pdb.app.fundation.award.AwardsConsumeSheet
import unnamed.AwardState
import unnamed.GroupType
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.launch
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.BaseUserFragment
import pdb.app.profilebase.R
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.CommentsAdapter
import pdb.app.profilebase.databinding.FragmentPostCommentsDetailBinding
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding
import com.applovin.mediation.nativeAds.MaxNativeAdView
import unnamed.removeFromParent
import pdb.app.profilebase.comment.SendInfo
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.base.ui.BaseAdapter
import unnamed.Comment
import unnamed.CreateCommentEvent
import unnamed.OnItemClickListener
import kotlin.jvm.internal.Ref.BooleanRef
import unnamed.EventBusPoster
import unnamed.ViewBindingProperty
import unnamed.checkReplyConsent
import pdb.app.wording.R as WordingR

/**
 * A post and its replies (route "/post/detail", arguments "postId", "boardId", optional "tag"
 * to jump to the comments, "requestIme" to open the input and "awardId" to show an award): the
 * post on top, the replies below, and the vote, save and reply bar at the bottom.
 */
class PostCommentDetailFragment : BaseUserFragment<PostCommentDetailViewModel>(
    R.layout.fragment_post_comments_detail,
    PostCommentDetailViewModel::class.java,
), OnItemClickListener {

    val binding: FragmentPostCommentsDetailBinding by ViewBindingProperty { fragment: Fragment ->
        FragmentPostCommentsDetailBinding.bind(fragment.requireView())
    }

    val commentsAdapter = CommentsAdapter(showCommentCount = true)

    /** The id of the post shown. */
    val postId: String by lazy { requireArguments().getString("postId").orEmpty() }

    /** The post's board; null until the post tells it when the caller did not. */
    val boardId: String? get() = requireArguments().getString("boardId") ?: viewModel.boardId

    /** The reply input that is open, if any. */
    var commentSheet: BlockingCommentInputSheet? = null

    /** Loads the images of the post and its replies. */
    val scope: RequestManager by lazy { Glide.with(this) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Replies load once the post has rendered (PostCommentDetailRenderer asks for the first page).
        binding.recyclerView.adapter = commentsAdapter.configureLoadMore(
            lifecycle = viewLifecycleOwner.lifecycle,
            startRequestRightNow = false,
            loadMoreAction = {
                // An empty list loads the first page: the renderer's reload cancels the first load, which may already have
                // marked every reply loaded when its page came back, so the reload got nothing and the list stayed empty.
                if (commentsAdapter.itemCount == 0) viewModel.setSort(viewModel.sort)
                viewModel.postFlow()
            },
        )

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.postState.collect(
                        PostCommentDetailRenderer(
                            this@PostCommentDetailFragment,
                            requireArguments().getString("tag"),
                            binding.topBar.coverInfo,
                            binding.sourceContent,
                            BooleanRef().apply { element = true },
                            binding.topBar.followView,
                            showQuote = true,
                        )
                    )
                }
                launch { viewModel.replyCountState.collect(CommentCountRenderer(binding.sourceContent, this@PostCommentDetailFragment)) }
                launch {
                    // The post's award banner, once it has givers: its points and givers; the givers open the ranking sheet.
                    viewModel.awardSummary.collect {
                        binding.awardBanner.state.value = AwardState(it.total, it.users, it.userCount, GroupType.POST)
                        binding.awardBanner.visibility = if (it.userCount > 0) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    EventBusPoster.watch { event ->
                        if (event is CreateCommentEvent && event.info.resourceId == postId) CommentSubmitCoroutine(this@PostCommentDetailFragment)(event)
                        CommentEventHandler(this@PostCommentDetailFragment, binding.sourceContent, binding.topBar.followView)(event)
                    }
                }
            }
        }
        // A reply's edit (its menu) goes through the activity's shared reply state: the input opens on the reply, the saved reply is shown.
        val sharedViewModel = getViewModel(SharePostCommentViewModel::class.java, true) as SharePostCommentViewModel
        viewModel.bindShareViewModel(sharedViewModel)
        viewLifecycleOwner.lifecycleScope.launch { ObserveSendResultCoroutine(sharedViewModel, this@PostCommentDetailFragment).observe() }
        binding.bottomBar.clickListener = View.OnClickListener { onBarClick(it) }
        // The author's follow button follows them; the page hears the new state (FollowStateEvent) and shows it.
        binding.topBar.followView.setOnClickListener {
            val author = (viewModel.postState.value.result as? Comment)?.author() ?: return@setOnClickListener
            launch { followAction(binding.topBar.followView, author) }.invokeOnCompletion(resetLoadingOnError(binding.topBar.followView))
        }
        commentsAdapter.callback = this
        binding.awardBanner.onSupporterClick = { AwardRankingSheet.show(childFragmentManager, GroupType.POST, postId, null) }
        binding.awardBanner.onAwardClick = { AwardsConsumeSheet.showSheet(childFragmentManager, GroupType.POST, postId) }
        refreshData()
    }

    /**
     * The bottom bar: its votes toggle the post's up- or down-vote (-1: the post, not a row), as a feed row's do; its
     * save opens the post's menu (its Save picks the folder); its comment entry opens the reply input for the post; the reply
     * goes out through the view model.
     */
    private fun onBarClick(v: View) {
        val post = viewModel.postState.value.result as? CommunityPost ?: return
        val board = boardId ?: return
        when (v.id) {
            R.id.ivVote -> return viewModel.likeOP(board, postId, null, -1, if (post.isVoteUp()) VoteType.Unlike else VoteType.up())
            R.id.ivDownVote -> return viewModel.likeOP(board, postId, null, -1, if (post.isVoteDown()) VoteType.Unlike else VoteType.down())
            R.id.ivSave -> return viewModel.moreAction(parentFragmentManager, post as Comment, v, -1, board = viewModel.board, opUID = commentsAdapter.opUid)
        }
        val postBoard = viewModel.board
        if (v.id != R.id.tvComment || postBoard?.checkReplyConsent(requireContext()) == false) return
        commentSheet?.dismissSafely()
        commentSheet = BlockingCommentInputSheet.newInstance(SendInfo(board, postId), postBoard?.canPostImage == true, postBoard?.canPostAudio == true)
            .showSheet(getString(WordingR.string.reply_to_x, post.authorUsername()), parentFragmentManager) { viewModel.createComment(it) }
    }

    /** A reply row's more icon opens its menu (report, share, edit, delete), as the reply thread's rows do. */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        val item = commentsAdapter.getItemOrNull(position) as? Comment ?: return
        if (view.id == R.id.ivMore) viewModel.moreAction(parentFragmentManager, item, view, position, board = viewModel.board, opUID = commentsAdapter.opUid)
    }

    /** Loads the post and the first page of its replies again. */
    fun refreshData() {
        viewModel.loadComments(boardId, postId, requireArguments().getString("awardId"))
    }

    /** Whether the post has loaded. */
    fun hasData(): Boolean = viewModel.postState.value.result != null

    /** Shows the author's follow state in [view]. */
    fun forwardFollowState(view: UserFollowStateView, followStatus: String?, blockStatus: String?) {
        view.updateFollowState(followStatus.orEmpty(), blockStatus.orEmpty())
    }

    /** Scrolls to the first reply, below the post, once the list has laid it out. */
    fun scrollToFirstCommentSafe() {
        val list = view?.let { binding.recyclerView } ?: return
        list.post {
            if (view == null) return@post
            (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        commentSheet?.dismissSafely()
        commentSheet = null
    }

    companion object {
        /** Shows a loaded native ad under the post, in its ads slot (the SDK's view takes the ad's clicks). */
        fun attachAdsViewClick(
            binding: ViewPsotCommentSourceContentBinding,
            fragment: PostCommentDetailFragment,
            maxAdView: MaxNativeAdView,
        ) {
            maxAdView.removeFromParent()
            binding.adsView.addView(maxAdView)
        }
    }
}
