/*
 * Shows a user's saved collection entries in a RecyclerView, picking one of several row layouts
 * for each CollectionItem from its itemType, whether it is removed, and whether its target
 * resolves to the expected model. getItemViewType decides the layout, onCreateViewHolder builds
 * the matching holder, and each holder resolves the item's target again in bindData and in its
 * click handlers. Every holder shares the adapter's showMore flag, which turns on owner-only
 * controls such as more icons and the removed-entry action. The holders that render text also
 * share the footer EllipsisCache, and resetFooter clears it.
 */
package pdb.app.collections

import android.view.View
import android.view.ViewGroup

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.compose.ui.graphics.Color
import androidx.recyclerview.widget.RecyclerView

import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.collections.databinding.ItemCollectionItemRemovedBinding
import pdb.app.collections.databinding.ItemUnknownCollectionItemBinding
import pdb.app.common.R as CommonR
import pdb.app.common.UserContext
import pdb.app.profilebase.R as ProfilebaseR
import pdb.app.profilebase.databinding.ItemCommentBinding
import pdb.app.profilebase.databinding.ItemHomeFeedBinding
import pdb.app.profilebase.databinding.ItemProfileBinding
import pdb.app.profilebase.databinding.ItemProfileListsBinding
import pdb.app.profilebase.post.PostFeedHelper
import pdb.app.profilebase.post.PostItemCP
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.collections.CollectionItem
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.Post
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.Subcategory
import pdb.app.wording.R as WordingR

import unnamed.AIFriendItem
import unnamed.Comment
import unnamed.UserSettingPage
import unnamed.CommentViewHolder as CommentPresenter
import unnamed.CountFormatter
import unnamed.DateFormatter
import unnamed.DensityUtils
import unnamed.EllipsisCache
import unnamed.GroupType
import unnamed.ContextHolder2
import unnamed.OpenStoreLink
import unnamed.feedLabelColor
import unnamed.PostCommentCountBusEvent
import unnamed.FeedBindOptions
import unnamed.PostFeedViewHolder
import unnamed.PostItemState
import unnamed.ProfileItemHolder
import unnamed.ProfileListViewHolder2
import unnamed.ShareLinks
import unnamed.SubcategoryItem
import unnamed.TextStyles

/**
 * showMore is fixed for the adapter's lifetime, so holders that read it once at creation, such as
 * the comment row's more icon, still stay in step with holders that read it on every bind.
 */
class CollectionItemAdapter(
    val showMore: Boolean
) : BaseAdapter<CollectionItem>() {

    /**
     * Shared by every row that renders text: PostViewHolder passes it as the FeedBindOptions
     * stateHolder and CommentViewHolder passes it as the comment presenter's cache. Clear it
     * through resetFooter.
     */
    val footer = EllipsisCache()

    /**
     * View type ids only need to differ from one another. Any id that is not listed falls through
     * to UnknownViewHolder in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_UNKNOWN = 0
        private const val TYPE_PROFILE = 100
        private const val TYPE_SUBCATEGORY = 101
        private const val TYPE_FEED_CP = 102
        private const val TYPE_COMMENT = 103
        private const val TYPE_REMOVED = 104
    }

    /**
     * isUnknownType is checked before itemType, so it wins over every other rule. For a known
     * type, a removed flag or a target that fails to resolve gives TYPE_REMOVED. For example, a
     * POST item that is not removed and has a resolvable Post gives TYPE_FEED_CP, while the same
     * item with isRemoved set gives TYPE_REMOVED.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item.isUnknownType) return TYPE_UNKNOWN
        return when (item.itemType) {
            GroupType.PROFILE.text -> {
                val profile = item.requireTarget<ProfileItem>()
                if (item.isRemoved || profile == null) TYPE_REMOVED else TYPE_PROFILE
            }
            GroupType.SUBCATEGORY.text -> {
                val subcategory = item.requireTarget<SubcategoryItem>()
                if (item.isRemoved || subcategory == null) TYPE_REMOVED else TYPE_SUBCATEGORY
            }
            GroupType.POST.text -> {
                val post = item.requireTarget<Post>()
                if (item.isRemoved || post == null) TYPE_REMOVED else TYPE_FEED_CP
            }
            GroupType.ANALYSIS.text -> {
                val comment = item.requireTarget<Comment>()
                if (item.isRemoved || comment == null) TYPE_REMOVED else TYPE_COMMENT
            }
            else -> TYPE_UNKNOWN
        }
    }

    /**
     * Each view type maps to exactly one holder class, and bindData in that holder relies on
     * getItemViewType having already checked the target type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CollectionItem> {
        return when (viewType) {
            TYPE_PROFILE -> ProfileHolder(ItemProfileBinding.inflate(requireLayoutInflater(), parent, false), this)
            TYPE_SUBCATEGORY -> SubcategoryViewHolder(ItemProfileListsBinding.inflate(requireLayoutInflater(), parent, false), this)
            // The layout params are set inside apply, before the holder's constructor runs. This
            // matters because BaseHolder's init casts layoutParams to MarginLayoutParams, and
            // RecyclerView.LayoutParams is a MarginLayoutParams.
            TYPE_FEED_CP -> FeedCPViewHolder(PostItemCP(getContext2()).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }, this)
            TYPE_COMMENT -> CommentViewHolder(ItemCommentBinding.inflate(requireLayoutInflater(), parent, false), this)
            TYPE_REMOVED -> RemovedViewHolder(ItemCollectionItemRemovedBinding.inflate(requireLayoutInflater(), parent, false), this)
            else -> UnknownViewHolder(ItemUnknownCollectionItemBinding.inflate(requireLayoutInflater(), parent, false), this)
        }
    }

    /**
     * Only visible rows are scanned, and the loop stops at the first post whose id matches the
     * event, so only one row is updated and redrawn. Rows whose target is not a Post resolve to
     * null and are skipped. Rows off screen pick up the new count from the mutated model when they
     * are bound again.
     */
    fun updateCommentCount(event: PostCommentCountBusEvent) {
        if (itemCount <= 0) return
        for (position in getVisibleRange()) {
            val item = getItemAt(position) ?: continue
            val post = item.requireTarget<Post>()
            if (post != null && post.id() == event.postId) {
                post.updateCommentCount(event.increase)
                notifyItemChanged(position)
                break
            }
        }
    }

    /**
     * Clears the shared text-state cache so rows no longer reuse state saved before the clear.
     */
    fun resetFooter() {
        footer.clear()
    }

    /**
     * Gives every row an 8dp bottom gap. The cast requires the root view to already have margin
     * layout params when the holder is built. Inflating with the parent and attachToRoot false
     * supplies them for the inflated rows, and onCreateViewHolder supplies them for the compose
     * row.
     */
    abstract class BaseHolder(view: View, adapter: CollectionItemAdapter) :
        BaseViewHolder<CollectionItem>(view, adapter) {
        init {
            view.layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = DensityUtils.dp(8, itemContext)
            }
        }
    }

    class ProfileHolder(
        binding: ItemProfileBinding,
        adapter: CollectionItemAdapter
    ) : BaseHolder(binding.root, adapter) {

        private val collectionAdapter = adapter

        init {
            // Both the row and its more icon report clicks through onItemClick, and that method
            // ignores the more icon.
            binding.root.bindClick()
            binding.ivProfileMore.bindClick()
        }

        private val presenter = ProfileItemHolder(binding)

        /**
         * Any click on the row other than the more icon opens the profile, using the id of the
         * resolved ProfileItem target.
         */
        override fun onItemClick(view: View, position: Int) {
            if (view.id != ProfilebaseR.id.ivProfileMore) {
                collectionAdapter.getItem(position).requireTarget<ProfileItem>()?.let {
                    Router.toProfile(it.id())
                }
            }
        }

        /**
         * Only showMore varies here, and it is passed straight to the presenter. The other flags
         * are fixed at false for collection rows.
         */
        override fun bindData(data: CollectionItem, position: Int) {
            data.requireTarget<Profile>()?.let {
                presenter.bind(
                    it,
                    collectionAdapter.placeholderRequest,
                    false,
                    false,
                    false,
                    collectionAdapter.showMore,
                    false
                )
            }
        }
    }

    class SubcategoryViewHolder(
        binding: ItemProfileListsBinding,
        adapter: CollectionItemAdapter
    ) : BaseHolder(binding.root, adapter) {

        private val collectionAdapter = adapter

        private val presenter = ProfileListViewHolder2(binding)

        init {
            binding.root.bindClick()
            binding.ivSubcategoryMore.bindClick()
        }

        /**
         * Works like ProfileHolder: clicks on the more icon are ignored here, and any other click
         * opens the subcategory.
         */
        override fun onItemClick(view: View, position: Int) {
            if (view.id != ProfilebaseR.id.ivSubcategoryMore) {
                collectionAdapter.getItem(position).requireTarget<SubcategoryItem>()?.let {
                    Router.toSubcategory(it.id())
                }
            }
        }

        /**
         * The description area is requested only when the subcategory has a non-empty desc.
         */
        override fun bindData(data: CollectionItem, position: Int) {
            data.requireTarget<Subcategory>()?.let {
                presenter.bindData(
                    it,
                    collectionAdapter.placeholderRequest,
                    !it.desc().isNullOrEmpty(),
                    collectionAdapter.showMore
                )
            }
        }
    }

    /**
     * Wraps the compose post card. The card's callbacks are wired once in init and read
     * itemCp.item, so they always act on whichever post was bound last.
     */
    class FeedCPViewHolder(
        private val itemCp: PostItemCP,
        adapter: CollectionItemAdapter
    ) : BaseHolder(itemCp, adapter) {

        private val collectionAdapter = adapter

        init {
            itemCp.apply {
                // A tap on the card body opens the feed through PostFeedHelper first and then
                // navigates to the post.
                onItemClick = {
                    itemCp.item?.also { post ->
                        PostFeedHelper.openFeed(post)
                        Router.toPost(post.postId(), post.boardId())
                    }
                }
                onQuoteClick = {
                    itemCp.item?.also { post ->
                        Router.toBoard(post.boardId())
                    }
                }
                // With no hot replies, the holder tries to open the comment sheet on the current
                // activity. If that activity is not a FragmentActivity, or showSheet returns null,
                // it falls back to opening the post with the extra true flag. If hot replies
                // exist, it opens the post directly.
                onHotPromptClick = {
                    itemCp.item?.also { post ->
                        val hotReplies = post.hotReplies()
                        if (hotReplies.isNullOrEmpty()) {
                            (ContextHolder2.currentActivity() as? FragmentActivity)?.run {
                                val success = BlockingCommentInputSheet.newInstance(
                                    SendInfo(
                                        post.boardId(),
                                        post.postId(),
                                    ),
                                    true,
                                    post.board()?.canPostAudio ?: false,
                                    UserSettingPage.POST
                                ).showSheet(
                                    itemCp.context.getString(WordingR.string.add_a_comment),
                                    supportFragmentManager,
                                    null
                                )
                                // A non-null result means the sheet is showing, so the fallback
                                // navigation below is skipped.
                                if (success != null) return@also
                            }
                            Router.toPost(post.postId(), post.boardId(), post.postId(), true)
                        } else {
                            Router.toPost(post.postId(), post.boardId(), post.postId())
                        }
                    }
                }
                onCoverClick = {
                    itemCp.item?.also { post ->
                        when (val author = post.author()) {
                            is AIFriendItem -> {
                                Router.toAIFriend(author.id)
                            }
                            else -> {
                                if (post.isBoardDetailScene() || post.showQuoteBoard() || post.author() is AIFriendItem) {
                                    Router.toUser(post.authorUserId())
                                } else {
                                    Router.toBoard(post.boardId())
                                }
                            }
                        }
                    }
                }
                onShareClick = {
                    itemCp.item?.also { post ->
                        val sent = (ContextHolder2.currentActivity() as? FragmentActivity)?.run {
                            ShareToSheet.show(
                                supportFragmentManager, "", ShareLinks.buildPostShareLink(post.postId(), post.boardId())
                            )
                        }
                        if (sent == null) {
                            ShareLinks.sendShareIntent(context, ShareLinks.buildPostShareLink(post.postId(), post.boardId()))
                        }
                    }
                }
                // Builds a throwaway view with the feed more-icon id, tagged with the card, and
                // routes it through performClick. This reuses the holder's normal click dispatch
                // even though the compose card has no real view with that id.
                onMoreClick = {
                    val view = View(itemCp.context).apply {
                        id = ProfilebaseR.id.ivFeedMore
                        tag = itemCp
                    }
                    this@FeedCPViewHolder.performClick(view)
                }
                // Uses the same synthetic-view approach as the more icon, so a vote tap reaches
                // click handling as a click on tvVoteCount.
                onVoteClick = {
                    val view = View(itemCp.context).apply {
                        id = ProfilebaseR.id.tvVoteCount
                    }
                    this@FeedCPViewHolder.performClick(view)
                }
                // An award tap behaves exactly like a tap on the card body.
                onAwardClick = {
                    itemCp.onItemClick?.invoke()
                }
                onCommentClick = {
                    itemCp.item?.also { post ->
                        PostFeedHelper.openFeed(post)
                        Router.toPost(post.postId(), post.boardId(), post.postId())
                    }
                }
            }
        }

        /**
         * super runs first, and item is set before state. That way the callbacks above see the
         * same post that the state was built from.
         */
        override fun bindDataWithPayloads(data: CollectionItem, position: Int, payloads: List<Any>?) {
            super.bindDataWithPayloads(data, position, payloads)
            data.requireTarget<Post>()?.let {
                val hotReply = it.hotReplies()?.firstOrNull()
                val awardSummary = it.awardSummary()
                itemCp.item = it
                // Example: with commentCount 0, showMore false and a post by someone else, empty
                // is true. The hot area then shows the current user's cover with no HOT label,
                // inviting a first comment.
                val empty = it.commentCount() <= 0 && !collectionAdapter.showMore && !UserContext.isCurrentUser(it.authorUserId())
                itemCp.state.value = PostItemState(
                    id = it.id(),
                    title = it.title()?.takeIf { v -> v.isNotEmpty() },
                    content = it.richContent(),
                    coverImageModel = it.authorCoverUrl() ?: BaseR.drawable.ic_default_avatar_none,
                    username = it.authorUsername(),
                    isPro = it.author()?.isProUser() == true,
                    isCaption = it.author()?.isMod() == true,
                    showMore = collectionAdapter.showMore,
                    desc = if (it.isPin()) {
                        // A pinned post shows the pinned label. Otherwise timePrompt is used only
                        // when the author shows as online, and the formatted timestamp is used in
                        // every other case.
                        itemContext.getString(WordingR.string.common_pinned)
                    } else (it.timePrompt()?.takeIf { _ -> it.author()?.showOnline() == true }
                        ?: DateFormatter.formatTime(itemContext, it.timestamp())),
                    isMostAward = !it.isPin() && it.isAwardPin && !(awardSummary?.points == 0),
                    images = it.postImages()?.takeIf { v -> v.isNotEmpty() },
                    audio = it.audios()?.firstOrNull(),
                    awards = awardSummary?.awards?.takeIf { v -> v.isNotEmpty() },
                    referCoverModel = it.boardCoverUrl(),
                    referName = it.boardName(),
                    hotCoverImageModel = if (empty) UserContext.getCoverUrl() else hotReply?.author()?.coverUrl(),
                    hotContent = hotReply?.content(),
                    hotLabel = if (empty) null else "HOT",
                    hotPostImageModel = hotReply?.postImages()?.firstOrNull()?.safeThumbUrl,
                    voteCount = CountFormatter.formatCount(it.voteUpCount(), useUnit = true),
                    isVoted = it.isVoteUp(),
                    commentCount = CountFormatter.formatCount(it.commentCount(), useUnit = true),
                    isCommented = it.beenCommentedByMe(),
                    awardCount = awardSummary?.points?.let { v -> CountFormatter.formatNullableCount(v, useUnit = true) },
                    proImgModel = try {
                        // Any failure while reading the user context gives null here, and the
                        // elvis below then uses the bundled badge drawable.
                        UserContext.getOrRestoreContext().userConfigState.value.urlConfig?.premiumBadgeActive
                    } catch (e: Throwable) {
                        null
                    } ?: BaseR.drawable.ic_flag_wings_with_bg,
                    bgColor = Color(feedLabelColor(it, itemContext))
                )
            }
        }
    }

    /**
     * Binds the classic feed layout through a PostFeedViewHolder. It handles read-more and share
     * itself and delegates the remaining clicks to actionHandler.
     */
    class PostViewHolder protected constructor(
        private var binding: ItemHomeFeedBinding,
        private var collectionAdapter: CollectionItemAdapter,
        private var actionHandler: PostFeedViewHolder
    ) : BaseHolder(binding.root, collectionAdapter) {

        override fun onItemClick(view: View, position: Int) {
            if (view.id == ProfilebaseR.id.tvReadMore) {
                binding.tvFeedContent.expand()
                binding.tvFeedContent.text = collectionAdapter.getItem(position).requireTarget<Post>()?.richContent()
                // Records the expanded row so that bindData passes isSelected(position) into
                // FeedBindOptions and the text stays expanded after a rebind.
                collectionAdapter.addSelected(position, false)
            } else if (view.id == CommonR.id.ivShare) {
                // Follows the same share pattern as the compose card: use the sheet when the
                // activity allows it, otherwise send a share intent.
                collectionAdapter.getItem(position).requireTarget<Post>()?.also { post ->
                    val sent = (ContextHolder2.currentActivity() as? FragmentActivity)?.run {
                        ShareToSheet.show(
                            supportFragmentManager, "", ShareLinks.buildPostShareLink(post.postId(), post.boardId())
                        )
                    }
                    if (sent == null) {
                        ShareLinks.sendShareIntent(itemContext, ShareLinks.buildPostShareLink(post.postId(), post.boardId()))
                    }
                }
            } else {
                // Any other click is passed to actionHandler only when the target resolves as a
                // CommunityPost. Otherwise the click is dropped.
                collectionAdapter.getItem(position).requireTarget<CommunityPost>()?.also {
                    this.actionHandler.handleItemClick(view, position, it)
                }
            }
        }

        /**
         * Falls back to the base long-click result when the target is not a CommunityPost.
         */
        override fun onItemLongClick(view: View, position: Int): Boolean {
            return collectionAdapter.getItem(position).requireTarget<CommunityPost>()?.let {
                actionHandler.handleItemLongClick(view, position, it)
            } ?: super.onItemLongClick(view, position)
        }

        /**
         * isSelected keeps rows expanded after read-more. The shared footer keeps text state
         * across rebinds, and chat is enabled only when showMore is off.
         */
        override fun bindData(data: CollectionItem, position: Int) {
            data.requireTarget<Post>()?.also { post ->
                actionHandler.bindPost(
                    post,
                    collectionAdapter.placeholderRequest,
                    FeedBindOptions(
                        true,
                        true,
                        false,
                        false,
                        collectionAdapter.isSelected(position),
                        stateHolder = collectionAdapter.footer,
                        enableChat = !collectionAdapter.showMore
                    )
                ) { emptyArray<String>() }
            }
        }
    }

    /**
     * Placeholder row for entries whose target was removed or could not be resolved.
     */
    class RemovedViewHolder(
        private val binding: ItemCollectionItemRemovedBinding,
        adapter: CollectionItemAdapter
    ) : BaseHolder(binding.root, adapter) {

        private val collectionAdapter = adapter

        init {
            binding.tvResourceRemoved.bindClick()
        }

        override fun bindData(data: CollectionItem, position: Int) {
            // The removed-resource action appears only when showMore is on.
            binding.tvResourceRemoved.isGone = !collectionAdapter.showMore
            // The deleted noun is chosen by itemType and lowercased before it is inserted into the
            // shared template. For example, a POST item gives the post noun, and unknown types use
            // the generic resource noun.
            binding.tvDescription.text = when (data.itemType) {
                GroupType.POST.text -> {
                    itemContext.getString(
                        WordingR.string.this_x_has_been_deleted,
                        itemContext.getString(WordingR.string.common_post).lowercase()
                    )
                }
                GroupType.ANALYSIS.text -> {
                    itemContext.getString(
                        WordingR.string.this_x_has_been_deleted,
                        itemContext.getString(WordingR.string.common_comment).lowercase()
                    )
                }
                GroupType.PROFILE.text -> {
                    itemContext.getString(
                        WordingR.string.this_x_has_been_deleted,
                        itemContext.getString(WordingR.string.common_Profile).lowercase()
                    )
                }
                GroupType.SUBCATEGORY.text -> {
                    itemContext.getString(
                        WordingR.string.this_x_has_been_deleted,
                        itemContext.getString(WordingR.string.common_Subcategory).lowercase()
                    )
                }
                else -> {
                    itemContext.getString(
                        WordingR.string.this_x_has_been_deleted,
                        itemContext.getString(WordingR.string.common_resource).lowercase()
                    )
                }
            }
        }
    }

    /**
     * The layout is static, so bindData has nothing to set. The update link opens the store
     * through OpenStoreLink.
     */
    class UnknownViewHolder(
        binding: ItemUnknownCollectionItemBinding,
        adapter: CollectionItemAdapter
    ) : BaseHolder(binding.root, adapter) {

        init {
            binding.tvUpdate.bindClick()
        }

        override fun onItemClick(view: View, position: Int) {
            if (view.id == R.id.tvUpdate) OpenStoreLink.open(itemContext)
        }

        override fun bindData(data: CollectionItem, position: Int) {}
    }

    class CommentViewHolder(
        binding: ItemCommentBinding,
        adapter: CollectionItemAdapter
    ) : BaseHolder(binding.root, adapter) {

        private val collectionAdapter = adapter

        private var presenter = CommentPresenter(binding)

        /**
         * The avatar is forced to a 20dp square when the holder is created, and is not changed
         * again on bind.
         */
        init {
            binding.run {
                ivUserCover.run {
                    layoutParams = (layoutParams as ViewGroup.LayoutParams).apply {
                        val size = DensityUtils.dp(20, itemContext)
                        width = size
                        height = size
                    }
                }

                tvCommentContent.linkColor = TextStyles.linkColor()

                //Click actions
                root.bindClick()
                ivUserCover.bindClick()
                tvUsername.bindClick()
                tvCommentContent.bindClick()
                contentLayout.bindClick()

                //LongClick actions
                tvCommentContent.bindLongClick()
                contentLayout.bindLongClick()

                ivComment.bindClick()
                ivMore.bindClick()
                bgProfile.bindClick()
                // Visibility is set once per holder. This is enough because showMore cannot change
                // after the adapter is built.
                ivMore.isVisible = adapter.showMore
            }
        }

        /**
         * Clicks are forwarded to the comment presenter only when the target resolves as
         * AnalysisDetailData. Otherwise nothing happens.
         */
        override fun onItemClick(view: View, position: Int) {
            val comment = collectionAdapter.getItem(position).requireTarget<AnalysisDetailData>()
            if (comment != null) presenter.onClick(view, position, comment = comment)
        }

        /**
         * Returns the presenter's result for a resolved comment, and the base result otherwise.
         */
        override fun onItemLongClick(view: View, position: Int): Boolean {
            val comment = collectionAdapter.getItem(position).requireTarget<AnalysisDetailData>()
            return if (comment != null) {
                presenter.onLongClick(view, position, comment = comment)
            } else super.onItemLongClick(view, position)
        }

        /**
         * Comment action and vote controls are hidden in collection rows. The shared footer cache
         * is passed so the comment's text state persists across rebinds.
         */
        override fun bindData(data: CollectionItem, position: Int) {
            data.requireTarget<AnalysisDetailData>()?.let {
                presenter.bind(it, collectionAdapter.placeholderRequest, isShowCommentAction = false, isShowVote = false, isSpannable = true, cache = collectionAdapter.footer)
            }
        }
    }
}
