/*
 * Serves a mixed list of community posts and native ads, choosing a holder per item and applying
 * bus events to posts already in the list. AdItem gets view type Int.MAX_VALUE - 1 and a
 * NativeBannerADHolder; every other item gets cpViewType and a PostItemCP wrapped in
 * FeedCPViewHolder, while any other view type falls through to FeedViewHolder. Holders read the
 * constructor flags, the shared image-cell pool, the EllipsisCache and the lazy prompt strings
 * from this adapter. Most event handlers search only the visible range, change the matching post
 * and call notifyItemChanged, and the EllipsisCache is cleared when the view-tree lifecycle is
 * destroyed.
 */
package pdb.app.profilebase

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.graphics.Color
import androidx.core.util.Pools
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import pdb.app.ads.NativeBannerADHolder
import pdb.app.base.R.color
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemHomeFeedBinding
import pdb.app.profilebase.post.PostItemCP
import pdb.app.profilebase.widgets.ImageCell
import pdb.app.repo.community.CommunityPost
import pdb.app.wording.R.string
import unnamed.AdDescType
import unnamed.AdItem
import unnamed.PostCommentCountBusEvent
import unnamed.ContentItem
import unnamed.EllipsisCache
import unnamed.VoteEvent
import unnamed.NativeAdRecycler
import unnamed.UpdatePostBusEvent
import unnamed.PostRemovedEvent
import unnamed.RelationStateEvent
import unnamed.ResultItem
import unnamed.SavedStateEvent
import unnamed.doOnDestroy
import unnamed.dpToPx
import unnamed.lazyNone
import unnamed.mapValue

/**
 * Adapter for feed posts and native ads.
 */
@StabilityInferred(parameters = 0)
class FeedsAdapter(
    val showTimestamp: Boolean = false,
    val coverRadiusDp: Int = 4,
    val enableReadMode: Boolean = true,
    val needMoreIcon: Boolean = true,
    val enableDownVote: Boolean = false,
    val showQuoteBoard: Boolean? = null,
    val showMBTIOnDesc: Boolean? = null,
    val showFollowChat: Boolean = false,
    val enableChat: Boolean = true,
    val enablePronoun: Boolean = true,
    val adDetachQueue: NativeAdRecycler? = null,
    val dividerColorRes: Int? = color.window_bg,
    val verticalMore: Boolean = false,
    val bindReplySource: Boolean = false,
    val showCommentPrompt: Boolean = true,
    val showAwardJump: Boolean = true,
    val adDescType: AdDescType = AdDescType.MBTI,
    val bgColor: Color? = null,
) : BaseAdapter<ResultItem>() {

    /**
     * Taken from the RecyclerView's view-tree owner on attach, and stays null if no owner is
     * found.
     */
    private var lifecycle: Lifecycle? = null
    /**
     * Keeps at most four released ImageCells, which both post holder kinds reuse.
     */
    val cellPool = Pools.SimplePool<ImageCell>(4)
    /**
     * Every holder receives this through FeedBindOptions.stateHolder, and resetStates empties it.
     */
    val stateHolder = EllipsisCache()
    /**
     * The eight prompt strings are resolved on first access, so getContext2 must already return a
     * context by then.
     */
    val emptyCommentPrompts: Array<String> by lazyNone {
        arrayOf(
            getContext2().getString(string.feed_empty_comment_prompt_1),
            getContext2().getString(string.feed_empty_comment_prompt_2),
            getContext2().getString(string.feed_empty_comment_prompt_3),
            getContext2().getString(string.feed_empty_comment_prompt_4),
            getContext2().getString(string.feed_empty_comment_prompt_5),
            getContext2().getString(string.feed_empty_comment_prompt_6),
            getContext2().getString(string.feed_empty_comment_prompt_7),
            getContext2().getString(string.feed_empty_comment_prompt_8)
        )
    }

    /**
     * With Int.MAX_VALUE equal to 2147483647, ads use 2147483646, this field is 2147483645 and
     * cpViewType is 2147483644.
     */
    private val baseViewType = Int.MAX_VALUE - 2

    private val cpViewType = baseViewType - 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ResultItem> {
        // native ad item
        if (viewType == Int.MAX_VALUE - 1) {
            // Each ad is hosted in a fresh FrameLayout. The 8dp top margin is added only while the
            // divider color is the default window_bg.
            return NativeBannerADHolder(
                container = FrameLayout(getContext2()),
                adapter2 = this@FeedsAdapter,
                height = FrameLayout.LayoutParams.WRAP_CONTENT,
                marginTop = if (dividerColorRes == color.window_bg) dpToPx(8, getContext2()) else 0,
                adDescType = adDescType,
                adDetachQueue = adDetachQueue,
            )
        }
        // Each PostItemCP draws image cells from the same pool that FeedViewHolder uses.
        if (viewType == cpViewType) {
            val cp = PostItemCP(getContext2())
            cp.imageCellPool = cellPool
            return FeedCPViewHolder(cp, this@FeedsAdapter)
        }
        return FeedViewHolder(
            ItemHomeFeedBinding.inflate(requireLayoutInflater(), parent, false),
            this@FeedsAdapter
        )
    }

    /**
     * 监听关系更新以刷新关注状态
     */
    fun onRelationStateChanged(event: RelationStateEvent) {
        // Every visible post by the event's user is updated, not only the first one, because one
        // author can own several rows.
        if (itemCount <= 0) return
        for (position in getVisibleRange()) {
            val item = getItemAt(position)
            if (item !is CommunityPost) continue
            if (item.authorUserId() != event.userId) continue
            item.author()?.updateRelationState(event.relationState, null)
            notifyItemChanged(position)
        }
    }

    fun onLikeVoteChanged(likeVoteOP: VoteEvent) {
        // The event's position is used only when the post there has an id equal to voteId.
        // Otherwise a non-empty postId starts a search, and a null or empty one drops the event.
        val updatePosition = likeVoteOP.position.takeIf { likeVoteOP.position >= 0 && (getItemAt(likeVoteOP.position) as? CommunityPost)?.id() == likeVoteOP.voteId }
            ?: if (likeVoteOP.postId.isNullOrEmpty()) null else {
                val currentRange = getVisibleRange()
                var foundAtPos: Int? = null
                // This visible-range loop has no break, so the last matching row wins.
                for (i in currentRange) {
                    val p = getItemAt(i)
                    if ((p as? CommunityPost)?.id() == likeVoteOP.voteId) {
                        foundAtPos = i
                    }
                }
                if (foundAtPos == null && !currentRange.isEmpty()) {
                    // With no visible match, up to 100 rows on each side are scanned. For example,
                    // if rows 200..210 are visible, rows 100..199 are checked, then rows 211..309
                    // capped at itemCount, and a hit after the range replaces one before it.
                    for (i in (currentRange.first - 100).coerceAtLeast(0)..<currentRange.first) {
                        val p = getItem(i)
                        if ((p as? CommunityPost)?.id() == likeVoteOP.voteId) {
                            foundAtPos = i
                            break
                        }
                    }
                    for (i in (currentRange.last + 1)..<(currentRange.last + 100).coerceAtMost(itemCount)) {
                        val p = getItem(i)
                        if ((p as? CommunityPost)?.id() == likeVoteOP.voteId) {
                            foundAtPos = i
                            break
                        }
                    }
                }
                foundAtPos
            }
        updatePosition?.let { pos ->
            (getItemAt(pos) as? CommunityPost)?.updateVote(likeVoteOP.voteType)
            // The VoteEvent is sent as the payload of the change notification.
            notifyItemChanged(pos, likeVoteOP)
        }
    }

    fun onCommentCountChanged(event: PostCommentCountBusEvent) {
        if (itemCount <= 0) return
        for (position in getVisibleRange()) {
            val item = getItemAt(position)
            if (item !is CommunityPost) continue
            // Only the first visible match is updated.
            if (item.id() != event.postId) continue
            item.updateCommentCount(event.increase)
            notifyItemChanged(position)
            break
        }
    }

    fun onSavedChanged(event: SavedStateEvent) {
        if (itemCount <= 0) return
        // The first visible post with the event's id gets its saved flag set through mapValue, and
        // no notify call follows.
        getVisibleRange().firstOrNull {
            (getItemAt(it) as? CommunityPost)?.id() == event.postId
        }?.let { pos ->
            mapValue(pos) { getItemAt(it) as? ContentItem }?.updateSavedByMe(event.saved)
        }
    }

    /**
     * Clears the cached ellipsis state; onAttachedToRecyclerView also registers this to run when
     * the lifecycle is destroyed.
     */
    fun resetStates() {
        stateHolder.clear()
    }

    fun onTitleChanged(event: UpdatePostBusEvent) {
        if (itemCount <= 0) return
        for (position in getVisibleRange()) {
            val item = getItemAt(position)
            if (item !is CommunityPost) continue
            if (item.id() != event.postId) continue
            item.updateTitleContent(event)
            notifyItemChanged(position)
            break
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only AdItem is told apart. Every other item, post or not, maps to cpViewType, so
        // baseViewType is never returned here.
        return when(getItem(position)) {
            is AdItem -> Int.MAX_VALUE - 1
            else -> cpViewType
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // When no owner exists, the elvis return keeps the previous lifecycle. Otherwise
        // resetStates is registered on each attach.
        lifecycle = recyclerView.findViewTreeLifecycleOwner()?.lifecycle ?: return
        lifecycle!!.doOnDestroy(::resetStates)
    }

    fun onPostRemoved(event: PostRemovedEvent) {
        // The event's position is used only if the post there matches by id. Otherwise, and only
        // when the event carries no commentId, the visible rows are searched by postId and the
        // first match is removed.
        if (event.position >= 0 && (getItemAt(event.position) as? CommunityPost)?.id() == event.postId) {
            removeItem(event.position)
            return
        }
        // pos mismatched, search for post id
        if (event.commentId.isNullOrEmpty()) {
            for (i in getVisibleRange()) {
                val item = getItemAt(i)
                if (item is CommunityPost && item.postId() == event.postId) {
                    removeItem(i)
                    break
                }
            }
        }
    }
}
