/*
 * Binds a CommunityPost into the inflated home-feed item layout and sends its taps and long
 * presses to a shared PostFeedViewHolder helper. The init block applies the adapter's display
 * flags to the views once and registers the click targets. The bind and click callbacks then cast
 * the adapter's item at the given position to CommunityPost and delegate to the helper. An
 * expanded "read more" is recorded in the adapter's selected set, so a later bind of the same
 * position can pass that state into FeedBindOptions.
 */
package pdb.app.profilebase

import android.text.TextUtils
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import pdb.app.base.ui.BaseViewHolder
import pdb.app.common.UserContext
import pdb.app.profilebase.databinding.ItemHomeFeedBinding
import pdb.app.repo.community.CommunityPost
import unnamed.FeedBindOptions
import unnamed.PostFeedViewHolder
import unnamed.ResultItem
import unnamed.clickMovementMethod
import unnamed.clipToRoundedOutlineDp

@StabilityInferred(parameters = 0)
class FeedViewHolder(
    val binding: ItemHomeFeedBinding,
    val adapter: FeedsAdapter,
) : BaseViewHolder<ResultItem>(binding.root, adapter) {
    /**
     * 通用Feed处理逻辑
     */
    private val interactionHelper: PostFeedViewHolder

    /**
     * Runs once per holder, so only adapter settings that are the same for every item belong here;
     * per-item state is applied in bindDataWithPayloads.
     */
    init {
        // Read mode links the content view to the separate read-more view, whose tap is registered
        // below and handled first in onItemClick.
        if (adapter.enableReadMode) {
            binding.tvFeedContent.apply {
                setReadMoreView(binding.tvReadMore)
                setTextMovement(clickMovementMethod())
            }
        }
        adapter.dividerColorRes?.let {
            binding.topDivider.setBackgroundResource(it)
        }
        if (adapter.verticalMore) {
            // A 90 degree rotation is the only change that verticalMore makes here.
            binding.ivFeedMore.rotation = 90f
        }
        binding.ivBoardCover.avatarSize = 12
        binding.ivBoardCover.cover.clipToRoundedOutlineDp(adapter.coverRadiusDp)
        binding.commentPrompt.clipToRoundedOutlineDp(6)

        binding.tvUsername.textView.apply {
            maxLines = 1
            // Long usernames are cut at the start, so their end stays visible on the single line.
            ellipsize = TextUtils.TruncateAt.START
        }

        binding.ivShare.bindClick()
        binding.ivFeedMore.bindClick()
        binding.tvReadMore.bindClick()
        binding.quoteBoard.bindClick()
        binding.ivComment.bindClick()
        binding.tvFeedContent.bindClick()
        binding.tvFeedTitle.bindClick()
        binding.tvCommentCount.bindClick()
        binding.tvFeedContent.bindLongClick()
        binding.rootLayout.bindLongClick()
        binding.tvFeedTitle.bindLongClick()
        binding.votesView.setupOnClickListener(clickListener)
        binding.root.bindClick()
        binding.ivBoardCover.bindClick()
        binding.tvUsername.bindClick()
        binding.ivFollowChatState.bindClick()
        binding.commentPrompt.bindClick()
        binding.ivFeedMore.isVisible = adapter.needMoreIcon
        // Image cells come from the adapter's pool, which keeps at most four released cells, and
        // every holder of this adapter shares it.
        binding.layoutPostImages.imageCellPool = adapter.cellPool
        // Assigned in init, after the views are configured, because the helper needs both the
        // finished binding and this holder.
        interactionHelper = PostFeedViewHolder(binding, this)
    }

    override fun onItemClick(view: View, position: Int) {
        // Read more expands in place. The full rich content is set, and addSelected records the
        // position so the next bind can read it back through isSelected.
        if (view.id == R.id.tvReadMore) {
            binding.tvFeedContent.expand()
            binding.tvFeedContent.text = (adapter.getItem(position) as CommunityPost).richContent()
            adapter.addSelected(position, false)
            return
        }
        (adapter.getItem(position) as CommunityPost).also {
            interactionHelper.handleItemClick(view, position, it)
        }
    }

    override fun onItemLongClick(view: View, position: Int): Boolean {
        return (adapter.getItem(position) as CommunityPost).let {
            interactionHelper.handleItemLongClick(view, position, it)
        }
    }

    /**
     * Payloads are not inspected, so every bind, partial or full, rebuilds FeedBindOptions and
     * rebinds the whole post.
     */
    override fun bindDataWithPayloads(
        data: ResultItem,
        position: Int,
        payloads: List<Any>?
    ) {
        (data as CommunityPost).also {
            // An adapter-level showQuoteBoard overrides the post's own choice, and only null
            // defers to the post.
            val showQuoteBoard = adapter.showQuoteBoard ?: it.showQuoteBoard()
            // The divider is hidden at position 0. The comment prompt shows only when the adapter
            // allows it and the author is not the current user. The prompts array is passed as a
            // lambda, which delays the adapter's lazy string lookup until the helper reads it.
            interactionHelper.bindPost(
                data = it,
                glideRequest = adapter.placeholderRequest,
                feedUiConfig = FeedBindOptions(
                    showQuoteBoard = showQuoteBoard,
                    enableReadMode = adapter.enableReadMode,
                    showTimestamp = adapter.showTimestamp,
                    showTopDivider = position > 0,
                    selected = adapter.isSelected(position),
                    stateHolder = adapter.stateHolder,
                    enableDownVote = adapter.enableDownVote,
                    showMbtiOnDesc = adapter.showMBTIOnDesc,
                    showFollowChat = adapter.showFollowChat,
                    enableChat = adapter.enableChat,
                    enablePronoun = adapter.enablePronoun,
                    showCommentPrompt = adapter.showCommentPrompt && !UserContext.isCurrentUser(it.authorUserId()),
                    bindReplySource = adapter.bindReplySource,
                    showAwardJump = adapter.showAwardJump,
                ),
                emptyFeedCommentPrompt = {
                    adapter.emptyCommentPrompts
                }
            )
        }
    }
}
