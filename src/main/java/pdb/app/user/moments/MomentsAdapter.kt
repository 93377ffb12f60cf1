/*
 * Shows a user's moments in a RecyclerView, where each moment wraps a post, profile, subcategory
 * or analysis comment target, or is removed or of an unrecognised type. getItemViewType reads each
 * moment's type text, removed flag and target to pick one of six view types, and
 * onCreateViewHolder maps each type to a holder that binds the target and turns taps into
 * navigation, sharing or a comment sheet. The holders share adapter-level state: showMore,
 * userFlag, emptyPrompts and the expandState cache. updateLikeVote, onCommentCountChanged and
 * onTitleUpdated find a post row by id, change that post in place and then notify the row so it is
 * bound again.
 */
package pdb.app.user.moments

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.common.UserContext
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.databinding.ItemCommentBinding
import pdb.app.profilebase.databinding.ItemHomeFeedBinding
import pdb.app.profilebase.databinding.ItemProfileBinding
import pdb.app.profilebase.databinding.ItemProfileListsBinding
import pdb.app.profilebase.post.PostFeedHelper
import pdb.app.profilebase.post.PostItemCP
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.Post
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.Subcategory
import pdb.app.repo.user.Moment
import pdb.app.user.R
import pdb.app.user.databinding.ItemMomentRemovedBinding
import pdb.app.user.databinding.ItemUnknownMomentBinding
import pdb.app.base.R as BaseR
import pdb.app.common.R as CommonR
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.wording.R as WordingR
import unnamed.AIFriendItem
import unnamed.Comment
import unnamed.CommentViewHolder as CommentItemHelper
import unnamed.ContextHolder2
import unnamed.DateFormatter
import unnamed.DensityUtils
import unnamed.EllipsisCache
import unnamed.GroupType
import unnamed.UserSettingPage
import unnamed.LikeVoteOp
import unnamed.OpenStoreLink
import unnamed.FeedBindOptions
import unnamed.PostCommentCountBusEvent
import unnamed.PostFeedViewHolder
import unnamed.PostItemState
import unnamed.ProfileItemHolder
import unnamed.ProfileListViewHolder2
import unnamed.ShareLinks
import unnamed.SubcategoryItem
import unnamed.UpdatePostBusEvent
import unnamed.feedLabelColor
import androidx.compose.ui.graphics.Color
import unnamed.formatCount
import unnamed.formatNumber
import unnamed.PostRemovedEvent

/**
 * DiffUtil matches rows by moment id and compares their contents with ==. When == reports a
 * difference for the same id, the row is treated as changed rather than removed and inserted.
 * showMore is read by the holders to show or hide their overflow controls, and by the post holder
 * to decide when to show empty-reply prompts.
 */
class MomentsAdapter(
    val showMore: Boolean = true, val userFlag: Int = 0,
) : BaseAsyncAdapter<Moment>(object : DiffUtil.ItemCallback<Moment>() {
    override fun areItemsTheSame(oldItem: Moment, newItem: Moment): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Moment, newItem: Moment): Boolean {
        return oldItem == newItem
    }
}) {

    // These view type values are only compared inside this adapter. The else branch of
    // onCreateViewHolder handles VIEW_TYPE_UNKNOWN as well as any value that matches none of the
    // listed types.
    companion object {
        private const val VIEW_TYPE_UNKNOWN = 0
        private const val VIEW_TYPE_PROFILE = 100
        private const val VIEW_TYPE_SUBCATEGORY = 101
        private const val VIEW_TYPE_POST = 102
        private const val VIEW_TYPE_ANALYSIS = 103
        private const val VIEW_TYPE_REMOVED = 104
    }

    // Built lazily, so getContext2() is first called when a post row is bound rather than when the
    // adapter is constructed. It holds eight localized prompts; FeedCPViewHolder shows one of them
    // in place of a hot reply when a post has no comments.
    val emptyPrompts: Array<String> by lazy {
        arrayOf(
            getContext2().getString(WordingR.string.feed_empty_comment_prompt_1),
            getContext2().getString(WordingR.string.feed_empty_comment_prompt_2),
            getContext2().getString(WordingR.string.feed_empty_comment_prompt_3),
            getContext2().getString(WordingR.string.feed_empty_comment_prompt_4),
            getContext2().getString(WordingR.string.feed_empty_comment_prompt_5),
            getContext2().getString(WordingR.string.feed_empty_comment_prompt_6),
            getContext2().getString(WordingR.string.feed_empty_comment_prompt_7),
            getContext2().getString(WordingR.string.feed_empty_comment_prompt_8),
        )
    }
    // The same instance is passed to the post and comment binding helpers, so all rows of this
    // adapter read and write one shared expansion cache.
    val expandState = EllipsisCache()

    // Finds the row holding the post named by likeVoteOP, calls updateVote on that post and passes
    // the op to notifyItemChanged as the payload. The reported position is used first if the post
    // at that index still has the same id. Otherwise the search runs only when a keyword is
    // present: first the visible rows, then up to 100 rows before them, then the rows after them.
    // Without a keyword, a position that is stale or negative leaves every row unchanged.
    fun updateLikeVote(likeVoteOP: LikeVoteOp) {
        var targetIndex: Int? = null
        // Example: an op with position 5 whose post id matches the post at index 5 picks index 5
        // directly, with no scan. An op with position -1 goes straight to the keyword branch.
        if (likeVoteOP.position >= 0 && getItemAt(likeVoteOP.position)?.requireTarget<Post>()?.id() == likeVoteOP.postId) {
            targetIndex = likeVoteOP.position
        } else if (likeVoteOP.keyword?.isNotEmpty() == true) {
            // The visible scan keeps going after a match, so if the same id appears twice among
            // visible rows, the later index is kept.
            getVisibleRange().also { visibleRange ->
                for (index in visibleRange) {
                    val mm = getItemAt(index)
                    if ((mm?.requireTarget<Post>())?.id() == likeVoteOP.postId) {
                        targetIndex = index
                    }

                }
                // The wider search runs only when no visible row matched. The isEmpty check
                // ensures visibleRange.first and visibleRange.last exist.
                if (targetIndex == null && !visibleRange.isEmpty()) {
                    // 从当前可见往前可上 100 条进行查找
                    for (index in max(visibleRange.first - 100, 0) until visibleRange.first) {
                        if ((getItemAt(index)?.requireTarget<Post>())?.id() == likeVoteOP.postId) {
                            targetIndex = index
                            break
                        }
                    }
                    // Then search up to 100 items after the visible range
                    val startIndex = min(visibleRange.last + 1, itemCount - 1)
                    // The start is clamped to itemCount - 1 and the exclusive end to itemCount. For
                    // example, with rows 10..19 visible and 500 items, indices 20 until 119 are checked.
                    val endIndex = min(visibleRange.last + 100, itemCount)
                    // When the last visible row is the final item, startIndex clamps to itemCount
                    // - 1, so the loop re-checks a row that was already part of the visible scan.
                    for (index in startIndex until endIndex) {
                        if ((getItemAt(index)?.requireTarget<Post>())?.id() == likeVoteOP.postId) {
                            targetIndex = index
                            break
                        }
                    }
                }
            }
        }

        // If no row matched, nothing is updated and nothing is notified.
        targetIndex?.also {
            (getItemAt(it)?.requireTarget<Post>())?.updateVote(likeVoteOP.vote)
            notifyItemChanged(it, likeVoteOP)
        }
    }

    // Only the visible rows are searched. The return inside forEach exits the whole function, so
    // at most one row, the first match, gets the count change and the notification.
    fun onCommentCountChanged(event: PostCommentCountBusEvent) {
        // Returns early on an empty list, before the visible range is requested.
        if (itemCount <= 0) {
            return
        }
        getVisibleRange().forEach { index ->
            getItemAt(index)?.run {
                (requireTarget<Post>())?.takeIf {
                    it.id() == event.postId
                }
            }?.also { post ->
                post.updateCommentCount(event.increase)
                notifyItemChanged(index)
                return
            }
        }
    }

    // Uses the same visible-only, first-match search as onCommentCountChanged. Here the whole
    // event is handed to the post's updateTitleContent.
    fun onTitleUpdated(event: UpdatePostBusEvent) {
        if (itemCount <= 0) {
            return
        }
        getVisibleRange().forEach { index ->
            getItemAt(index)?.run {
                (requireTarget<Post>())?.takeIf {
                    it.id() == event.postId
                }
            }?.also { post ->
                post.updateTitleContent(event)
                notifyItemChanged(index)
                return
            }
        }
    }

    // The unknown flag is checked first, then momentType is compared with the text of each
    // GroupType. For a known type, the row becomes VIEW_TYPE_REMOVED if the moment is flagged as
    // removed or its target is null, so the moment still gets a placeholder row. Example: a POST
    // moment with isRemoved false and a non-null Post target gives 102, while the same moment with
    // a null target gives 104. Type text that matches no GroupType, or a null item at the
    // position, gives 0.
    override fun getItemViewType(position: Int): Int {
        return getItemAt(position)?.let { mm ->
            when {
                mm.isUnknownType -> VIEW_TYPE_UNKNOWN
                mm.momentType == GroupType.PROFILE.text -> {
                    val profile = (mm.requireTarget() as ProfileItem?)
                    if (mm.isRemoved || profile == null) {
                        VIEW_TYPE_REMOVED
                    } else {
                        VIEW_TYPE_PROFILE
                    }
                }
                mm.momentType == GroupType.SUBCATEGORY.text -> {
                    val subcategory = mm.requireTarget() as SubcategoryItem?
                    if (mm.isRemoved || subcategory == null) {
                        VIEW_TYPE_REMOVED
                    } else {
                        VIEW_TYPE_SUBCATEGORY
                    }
                }
                mm.momentType == GroupType.POST.text -> {
                    val post = mm.requireTarget() as Post?
                    if (mm.isRemoved || post == null) {
                        VIEW_TYPE_REMOVED
                    } else {
                        VIEW_TYPE_POST
                    }
                }
                mm.momentType == GroupType.ANALYSIS.text -> {
                    val analysisDetailData = mm.requireTarget() as Comment?
                    if (mm.isRemoved || analysisDetailData == null) {
                        VIEW_TYPE_REMOVED
                    } else {
                        VIEW_TYPE_ANALYSIS
                    }
                }

                else -> VIEW_TYPE_UNKNOWN
            }
        } ?: VIEW_TYPE_UNKNOWN

    }

    // Every branch passes this adapter to its holder so the holder can read the shared state. XML
    // rows are inflated against the parent without being attached to it. Posts instead use a
    // PostItemCP view built from the adapter's context.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder<Moment> {
        return when (viewType) {
            VIEW_TYPE_POST -> {
                FeedCPViewHolder(PostItemCP(getContext2()), this)
            }
            VIEW_TYPE_ANALYSIS -> {
                CommentViewHolder(ItemCommentBinding.inflate(requireLayoutInflater(), parent, false), this)
            }
            VIEW_TYPE_PROFILE -> {
                ProfileHolder(ItemProfileBinding.inflate(requireLayoutInflater(), parent, false), this)
            }
            VIEW_TYPE_SUBCATEGORY -> {
                SubcategoryViewHolder(
                    ItemProfileListsBinding.inflate(requireLayoutInflater(), parent, false), this
                )
            }
            // Removed moments of all four known types share this one holder, which picks its
            // wording from the moment's type.
            VIEW_TYPE_REMOVED -> {
                RemovedViewHolder(ItemMomentRemovedBinding.inflate(requireLayoutInflater(), parent, false), this)
            }
            else -> {
                // Handles VIEW_TYPE_UNKNOWN and any view type value not matched above.
                UnknownViewHolder(
                    ItemUnknownMomentBinding.inflate(requireLayoutInflater(), parent, false), this
                )
            }
        }
    }


    // Base class for the XML-backed holders; it adds an 8dp bottom margin to each row it backs.
    // updateLayoutParams casts the existing layout params to MarginLayoutParams. Rows inflated
    // against the RecyclerView parent get RecyclerView.LayoutParams, which is a MarginLayoutParams
    // subclass.
    abstract class BaseHolder(view: View, adapter: MomentsAdapter) :
        BaseViewHolder<Moment>(view, adapter) {
        init {
            view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = DensityUtils.dp(8, itemContext)
            }
        }
    }

    class PostViewHolder protected constructor() : BaseHolder(null!!, null!!) {
        private lateinit var binding: ItemHomeFeedBinding
        private lateinit var adapter: MomentsAdapter
        private lateinit var actionHelper: PostFeedViewHolder

        override fun onItemClick(view: View, position: Int) {
            if (view.id == ProfileBaseR.id.tvReadMore) {
                binding.tvFeedContent.expand()
                binding.tvFeedContent.text = adapter.getItem(position).requireTarget<Post>()?.richContent()
                // 记录已经点击了Read more
                adapter.addSelected(position, false)
                return
            } else if (view.id == CommonR.id.ivShare) {
                val mm = adapter.getItem(position)
                val post = mm.requireTarget<Post>()
                    ?: return

                (ContextHolder2.currentActivity() as? FragmentActivity)?.also {
                    ShareToSheet.show(
                        it.supportFragmentManager,
                        "", ShareLinks.buildPostShareLink(post.postId(), post.boardId())
                    )
                } ?: ShareLinks.sendShareIntent(itemContext, ShareLinks.buildPostShareLink(post.postId(), post.boardId()))
                return
            }
            val post = adapter.getItem(position).requireTarget<CommunityPost>()
                ?: return

            actionHelper.handleItemClick(view, position, post, adapter.userFlag)
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            val post = adapter.getItem(position).requireTarget<CommunityPost>()
                ?: return super.onItemLongClick(view, position)

            return actionHelper.handleItemLongClick(view, position, post)
        }

        override fun bindData(data: Moment, position: Int) {
            val post = data.requireTarget<Post>() ?: return

            actionHelper.bindPost(
                data = post, glideRequest = adapter.placeholderRequest, feedUiConfig = FeedBindOptions(
                    selected = adapter.isSelected(position), stateHolder = adapter.expandState,
                    showQuoteBoard = false,
                )
            ) {
                adapter.emptyPrompts
            }
        }
    }

    // Binds post moments into a PostItemCP view. The init block sets each itemCp callback once,
    // and every callback reads itemCp.item when it runs. Because bindDataWithPayloads sets that
    // item, each callback acts on the post most recently bound. This class extends BaseViewHolder
    // directly rather than BaseHolder, so it gets no 8dp bottom margin.
    class FeedCPViewHolder(val itemCp: PostItemCP, adapter: MomentsAdapter) :
        BaseViewHolder<Moment>(itemCp, adapter) {
        /**
         * Stored with the MomentsAdapter type so the holder can read showMore and emptyPrompts.
         */
        private val adapter: MomentsAdapter = adapter

        init {
            // Calls PostFeedHelper.openFeed before routing to the post. A tap before any post has
            // been bound does nothing because item is null.
            itemCp.onItemClick = {
                itemCp.item?.also {
                    PostFeedHelper.openFeed(it)
                    Router.toPost(it.postId(), it.boardId())

                }
            }
            itemCp.onQuoteClick = {
                itemCp.item?.also {
                    Router.toBoard(it.boardId())
                }
            }
            // The label lets the nested lambdas return early. If the post has any hot replies, it
            // opens the post with its own id as the third argument. Otherwise it tries to show a
            // comment input sheet over the current FragmentActivity. If there is no such activity
            // or showSheet returns null, it falls back to opening the post with requestIme = true.
            itemCp.onHotPromptClick = l@{
                itemCp.item?.also {
                    it.hotReplies()?.takeIf {
                        it.isNotEmpty()
                    }?.also { _ ->
                        Router.toPost(it.postId(), it.boardId(), it.postId())
                        return@l
                    }

                    (ContextHolder2.currentActivity() as? FragmentActivity)?.also { fragmentActivity ->
                        val sendInfo = SendInfo(it.boardId(), it.postId())
                        // Audio input is enabled only when the board exists and its canPostAudio
                        // is true; a null board counts as false.
                        val commentTabType = BlockingCommentInputSheet.newInstance(
                            sendInfo, true,
                            it.board()?.canPostAudio == true, UserSettingPage.POST
                        )
                        val sheet = commentTabType.showSheet(
                            itemCp.context.getString(WordingR.string.add_a_comment),
                            fragmentActivity.supportFragmentManager, null
                        )
                        // A non-null sheet means the input sheet was shown, so the navigation
                        // fallback below is skipped.
                        if (sheet != null) {
                            return@l
                        }
                    }
                    Router.toPost(it.postId(), it.boardId(), it.postId(), requestIme = true)
                }
            }
            // The author is checked first: an AIFriendItem author opens the AI friend page.
            // Otherwise, if the post is outside a board detail scene and its quote board is
            // hidden, the board opens. In any other case the author's user page opens.
            itemCp.onCoverClick = {
                itemCp.item?.also {
                    val author = it.author()
                    if (author is AIFriendItem) {
                        Router.toAIFriend(author.id)
                    } else if (!it.isBoardDetailScene() && !it.showQuoteBoard() && it.author() !is AIFriendItem) {
                        Router.toBoard(it.boardId())
                    } else {
                        Router.toUser(it.authorUserId())
                    }

                }
            }
            // Opens the share sheet when the current activity is a FragmentActivity. Otherwise it
            // sends a plain share intent carrying the same post link.
            itemCp.onShareClick = {
                itemCp.item?.also {
                    (ContextHolder2.currentActivity() as? FragmentActivity)?.also { topActivity ->
                        ShareToSheet.show(
                            topActivity.supportFragmentManager, "", ShareLinks.buildPostShareLink(it.postId(), it.boardId())
                        )
                    } ?: ShareLinks.sendShareIntent(
                        itemCp.context, ShareLinks.buildPostShareLink(it.postId(), it.boardId())
                    )
                }
            }
            // The more and vote callbacks have no handling of their own. Each passes performClick
            // a new, unattached View carrying the matching id, and the more view also carries
            // itemCp as its tag. This lets click handling that checks view ids treat these taps
            // like taps on those controls.
            itemCp.onMoreClick = {
                performClick(View(itemCp.context).apply {
                    id = R.id.ivFeedMore
                    tag = itemCp
                })
            }
            itemCp.onVoteClick = {
                performClick(View(itemCp.context).apply {
                    id = R.id.tvVoteCount
                })
            }
            // An award tap is handled exactly like a tap on the item itself.
            itemCp.onAwardClick = {
                itemCp.onItemClick?.invoke()
            }
            itemCp.onCommentClick = {
                itemCp.item?.also {
                    PostFeedHelper.openFeed(it)
                    Router.toPost(it.postId(), it.boardId(), it.postId())
                }
            }
        }

        /**
         * Rebuilds the whole PostItemState on every bind, including the payload binds sent by
         * updateLikeVote, after super has run. If the target post is null, it returns without
         * touching itemCp, so the view keeps whatever it showed before.
         */
        override fun bindDataWithPayloads(data: Moment, position: Int, payloads: List<Any>?) {
            super.bindDataWithPayloads(data, position, payloads)
            val post = data.requireTarget<Post>() ?: return

            // Only the first hot reply is used for the preview fields.
            val reply = post.hotReplies()?.firstOrNull()

            val order = post.awardSummary()
            val isPin = post.isPin()

            // Set before the state so that the click callbacks refer to this post.
            itemCp.item = post
            // Example: a post with 0 comments, written by someone other than the viewer, in an
            // adapter with showMore false, shows an empty-reply prompt with the viewer's own cover
            // and no HOT label. If showMore is true or the viewer wrote the post, the hot fields
            // come from the first hot reply, or stay null when there is none.
            val showEmptyReply = post.commentCount() <= 0 && !adapter.showMore && !UserContext.isMe(post.authorUserId())
            itemCp.state.value = PostItemState(
                id = post.id(), title = post.title()?.takeIf {
                    it.isNotEmpty()
                }, content = post.richContent(), coverImageModel = post.authorCoverUrl() ?: BaseR.drawable.ic_default_avatar_none,
                username = post.authorUsername(), isPro = post.author()?.isProUser() == true,
                isCaption = post.author()?.isMod() == true, showMore = adapter.showMore,
                desc = if (isPin) {
                    // Pinned posts show the pinned label. Other posts show timePrompt only when
                    // the author shows online status and the prompt is non-null; otherwise they
                    // show the formatted timestamp.
                    itemContext.getString(WordingR.string.common_pinned)
                } else (post.timePrompt()?.takeIf {
                    post.author()?.showOnline() == true
                } ?: DateFormatter.formatTime(itemContext, post.timestamp())),
                isMostAward = !post.isPin() && post.isAwardPin && order?.points != 0, images = post.postImages()?.takeIf {
                    it.isNotEmpty()
                }, audio = post.audios()?.firstOrNull(), awards = order?.awards?.takeIf {
                    it.isNotEmpty()
                }, referCoverModel = post.boardCoverUrl(), referName = post.boardName(), hotCoverImageModel = when {
                    // When the empty-reply prompt is shown, the preview cover is the current
                    // user's own cover.
                    showEmptyReply -> UserContext.getCoverUrl()
                    reply != null -> reply.author()?.coverUrl()
                    else -> null
                }, hotContent = when {
                    // The index is the absolute value of the post id hash ANDed with this holder's
                    // hashCode, taken modulo the prompt count. For example, a combined value of 13
                    // picks index 5. Since the holder's hash is part of the value, the same post
                    // can get different prompts in different holders.
                    showEmptyReply -> adapter.emptyPrompts[abs(post.postId().hashCode() and this.hashCode()) % adapter.emptyPrompts.size]
                    else -> reply?.content()
                }, hotLabel = if (showEmptyReply) null
                else "HOT"
                , hotPostImageModel = reply?.postImages()?.firstOrNull()?.safeThumbUrl, voteCount = post.voteUpCount().formatNumber(true),
                isVoted = post.isVoteUp(), commentCount = post.commentCount().formatNumber(true),
                isCommented = post.beenCommentedByMe(), awardCount = order?.let { it.points.formatCount(true) },
                proImgModel = kotlin.runCatching {
                    // Any exception, or a null config or URL, falls back to the bundled wings
                    // badge drawable.
                    UserContext.getOrRestoreContext().userConfigState.value.urlConfig?.premiumBadgeActive
                }.getOrNull() ?: BaseR.drawable.ic_flag_wings_with_bg, commentCountColor = Color(feedLabelColor(post, itemContext))
            )
        }
    }

    // Tapping anywhere except the more button opens the profile. The more button is bound for
    // clicks, but this holder takes no action for it.
    class ProfileHolder(binding: ItemProfileBinding, adapter: MomentsAdapter) :
        BaseHolder(binding.root, adapter) {
        private val profileHelper = ProfileItemHolder(binding)
        private val adapter: MomentsAdapter = adapter

        init {
            binding.root.bindClick()
            binding.ivProfileMore.bindClick()
        }

        override fun onItemClick(view: View, position: Int) {
            if (view.id != ProfileBaseR.id.ivProfileMore) {
                // A click reads the target as a ProfileItem, while a bind reads it as a Profile. A
                // null target ignores the click or skips the bind.
                adapter.getItem(position).requireTarget<ProfileItem>()?.also {
                    Router.toProfile(it.id())
                }
            }
        }

        override fun bindData(data: Moment, position: Int) {
            val profile = data.requireTarget<Profile>() ?: return

            // The flags are passed by position. Only showMore, the sixth argument, depends on the
            // adapter; the other flags are fixed at false.
            profileHelper.bind(
                profile, adapter.placeholderRequest,
                false, false, false,
                adapter.showMore, false
            )
        }
    }

    // Mirrors ProfileHolder for subcategory moments: its more button is bound for clicks but
    // ignored, and any other tap opens the subcategory.
    class SubcategoryViewHolder(binding: ItemProfileListsBinding, adapter: MomentsAdapter) :
        BaseHolder(binding.root, adapter) {
        private val subcategoryHelper = ProfileListViewHolder2(binding)
        private val adapter: MomentsAdapter = adapter

        init {
            binding.root.bindClick()
            binding.ivSubcategoryMore.bindClick()
        }

        override fun onItemClick(view: View, position: Int) {
            if (view.id != ProfileBaseR.id.ivSubcategoryMore) {
                adapter.getItem(position).requireTarget<SubcategoryItem>()?.also {
                    Router.toSubcategory(it.id())
                }
            }
        }

        override fun bindData(data: Moment, position: Int) {
            val subcategory = data.requireTarget<Subcategory>() ?: return
            // The description flag is true only when desc is neither null nor empty.
            subcategoryHelper.bindData(
                subcategory, adapter.placeholderRequest,
                !subcategory.desc().isNullOrEmpty(), adapter.showMore
            )
        }
    }

    // Binds analysis moments through the comment helper with comment actions and votes hidden,
    // spannable text enabled and the shared expandState cache. The commenter's cover is shrunk to
    // a 20dp square.
    class CommentViewHolder(binding: ItemCommentBinding, adapter: MomentsAdapter) :
        BaseHolder(binding.root, adapter) {
        private val adapter: MomentsAdapter = adapter
        private val contentHelper = CommentItemHelper(binding)

        init {
            // Width is assigned first, so setting height from width makes the cover square.
            binding.ivUserCover.updateLayoutParams {
                width = DensityUtils.dp(20, itemContext)
                height = width
            }
            binding.root.bindClick()
            binding.ivUserCover.bindClick()
            binding.tvUsername.bindClick()
            binding.tvCommentContent.bindClick()
            binding.contentLayout.bindClick()
            // Long clicks are bound only on the comment text and its content layout; other parts
            // of the row respond to plain clicks only.
            binding.tvCommentContent.bindLongClick()
            binding.contentLayout.bindLongClick()

            binding.ivComment.bindClick()
            binding.ivMore.bindClick()
            binding.bgProfile.bindClick()
            // Set once when the holder is created; showMore is a val, so it cannot change later.
            binding.ivMore.isVisible = adapter.showMore
        }

        override fun onItemClick(view: View, position: Int) {
            val mm = adapter.getItem(position)
            // A null target ignores the click; otherwise the helper decides what to do based on
            // the view's id.
            val analysisDetailData = mm.requireTarget<AnalysisDetailData>() ?: return
            contentHelper.onClick(view, position, analysisDetailData)
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            // A null target falls back to the default long-click result.
            val analysisDetailData = adapter.getItem(position).requireTarget<AnalysisDetailData>()
                ?: return super.onItemLongClick(view, position)

            return contentHelper.onLongClick(view, position, analysisDetailData)
        }

        override fun bindData(data: Moment, position: Int) {
            val analysisDetailData = data.requireTarget<AnalysisDetailData>()
                ?: return

            contentHelper.bind(
                analysisDetailData, adapter.placeholderRequest,
                isShowCommentAction = false, isShowVote = false, isSpannable = true, cache = adapter.expandState
            )
        }
    }

    // Holder for moments that carry no known type. The update button opens the store link through
    // OpenStoreLink.
    class UnknownViewHolder(binding: ItemUnknownMomentBinding, adapter: MomentsAdapter) :
        BaseHolder(binding.root, adapter) {

        init {
            binding.tvUpdate.bindClick()
        }

        override fun onItemClick(view: View, position: Int) {
            if (view.id == R.id.tvUpdate) {
                OpenStoreLink.open(itemContext)
            }
        }

        /**
         * Nothing is bound here; the row shows the same layout for every unknown moment.
         */
        override fun bindData(data: Moment, position: Int) {

        }
    }

    // Shows a deletion message whose noun is the lowercased localized word for the moment's type,
    // with a generic resource noun for any other type.
    class RemovedViewHolder(val binding: ItemMomentRemovedBinding, val momentsAdapter: MomentsAdapter) :
        BaseHolder(binding.root, momentsAdapter) {

        init {
            binding.tvResourceRemoved.bindClick()
        }

        override fun bindData(data: Moment, position: Int) {
            // The resource-removed control is shown only when the adapter has showMore set.
            binding.tvResourceRemoved.isVisible = momentsAdapter.showMore

            // Example: a POST moment formats this_x_has_been_deleted with the lowercased text of
            // common_post as its argument.
            binding.tvRemoved.text = itemContext.run {
                when (data.momentType) {
                    GroupType.POST.text -> {
                        getString(
                            WordingR.string.this_x_has_been_deleted, getString(WordingR.string.common_post).lowercase()
                        )
                    }
                    GroupType.ANALYSIS.text -> {
                        getString(
                            WordingR.string.this_x_has_been_deleted, getString(WordingR.string.common_comment).lowercase()
                        )
                    }
                    GroupType.PROFILE.text -> {
                        getString(
                            WordingR.string.this_x_has_been_deleted, getString(WordingR.string.common_Profile).lowercase()
                        )
                    }
                    GroupType.SUBCATEGORY.text -> {
                        getString(
                            WordingR.string.this_x_has_been_deleted, getString(WordingR.string.common_Subcategory).lowercase()
                        )
                    }
                    else -> {
                        getString(
                            WordingR.string.this_x_has_been_deleted, getString(WordingR.string.common_resource).lowercase()
                        )
                    }
                }
            }
        }

    }
}
