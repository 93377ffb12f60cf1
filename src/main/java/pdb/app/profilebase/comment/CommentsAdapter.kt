/*
 * Drives a RecyclerView list of comments and replies that can also hold native ad slots.
 * getItemViewType reads each Comment's own viewType() (0, 1 or 2) or marks an AdPlaceholder, and
 * onCreateViewHolder builds the matching holder. The apply* and reply methods take bus events,
 * find the affected row by id, and then either change the Comment object in place and redraw that
 * row, or remove, prepend or replace rows. The three comment holders share the adapter's view
 * pools, its EllipsisCache and its constructor flags. opUid and referId should be set before rows
 * bind, because the username line reads them.
 */
package pdb.app.profilebase.comment

import android.os.Bundle
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pools
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import lab.dooze.translator.TranslatorSheet
import pdb.app.ads.NativeBannerADHolder
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import android.widget.TextView
import pdb.app.profilebase.widgets.ImageCell
import pdb.app.repo.post.PostImage
import pdb.app.base.wigets.WreathView
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.ItemCommentBinding
import pdb.app.profilebase.databinding.ItemCommentReplyBinding
import pdb.app.profilebase.databinding.ItemCommentWithoutProfileBinding
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.analysis.ProfileAnalysis
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.PostReply
import unnamed.GroupActionEvent
import unnamed.ReplyDeletedEvent
import unnamed.ReplyCreatedEvent
import unnamed.ReplyEvent
import unnamed.AdPlaceholder
import unnamed.AppUtils
import unnamed.AudioBinder
import unnamed.AwardItem
import unnamed.AwardedEvent
import unnamed.ClipboardUtils
import unnamed.Comment
import unnamed.CommentEditData
import unnamed.CommentViewHolder
import unnamed.ContextHolder
import unnamed.DateFormatter
import unnamed.DeleteEvent
import unnamed.EditAnalysisBusEvent
import unnamed.EllipsisCache
import unnamed.GroupType
import unnamed.UpdatePostBusEvent
import unnamed.PronounBinder
import unnamed.ResultItem
import unnamed.SavedEvent
import unnamed.VoteEvent
import unnamed.ContentUpdateBusEvent
import unnamed.appendUserName
import unnamed.applyLongClickForRows
import unnamed.formatCount
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpPx
import unnamed.hasAudioMessages
import unnamed.setTextAndVisibility
import unnamed.shareText
import unnamed.toText
import unnamed.mapValue
import unnamed.voteState

/**
 * The flags are read when each holder is created or bound. noItemGap and bgColor restyle every row
 * root. needMoreIcon hides ivMore. showCommentCount shows the count views in reply rows and is
 * also passed to the vote and normal binders. enableReadMore makes rows use setReadMoreText with
 * the shared cache instead of setting plain text.
 */
class CommentsAdapter(
    val showCommentCount: Boolean = false,
    val noItemGap: Boolean = false,
    val needMoreIcon: Boolean = true,
    val enableReadMore: Boolean = false,
    val bgColor: Int? = null
) : BaseAdapter<ResultItem>() {
    /**
     * This is the fallback OP user id, used only when a comment's own opUid() is null. It is
     * passed to appendUserName and to the inline reply summary. setCommentAuthorId assigns it.
     */
    var opUid: String? = null
    /**
     * When a comment's referId() equals this value, appendUserName gets a null reply-to user id.
     * Replies to this comment therefore carry no reply target.
     */
    var referId: String? = null
    /**
     * One pool of up to 10 TextViews is handed to every ReplyViewHolder's summayReplyView, so
     * inline reply lines can reuse views across rows.
     */
    private val summaryPools = Pools.SimplePool<TextView>(10)
    /**
     * This pool holds up to 4 image cells and is shared by the images layouts of ReplyViewHolder
     * and NoProfileViewHolder.
     */
    val imageCellPool = Pools.SimplePool<ImageCell>(4)
    /**
     * This cache is shared by every row. It is passed together with the comment id to
     * setReadMoreText and to CommentViewHolder whenever read-more is on.
     */
    val richTextOptions = EllipsisCache()

    /**
     * Finds the row of the voted comment, updates its vote on the model, and redraws the row with
     * the event as payload. The fast path trusts event.position only if the item there has the
     * same id. For example, if a prepend shifted position 3 to 4, the ids differ and the scan
     * below finds index 4 instead.
     */
    fun applyVote(likeVoteOP: VoteEvent) {
        val index = run {
            if (likeVoteOP.position >= 0) {
                val comment = getItemAt(likeVoteOP.position) as? Comment
                if (comment?.id() == likeVoteOP.voteId) {
                    return@run likeVoteOP.position
                }
            }

            // The full-list scan runs only when the event carries a non-empty postId. Without one,
            // a position mismatch leaves the vote unapplied.
            if (likeVoteOP.postId.isNullOrEmpty().not()) {
                for (i in 0 until itemCount) {
                    val comment = getItem(i) as? Comment
                    if (comment?.id() == likeVoteOP.voteId) {
                        return@run i
                    }
                }
            }
            // Here no row matched, so neither the model nor the view changes.
            null
        }

        index?.let {
            (getItemAt(it) as? Comment)?.updateVote(likeVoteOP.voteType)
            // The event is passed as the change payload, so a holder can tell a vote-only refresh
            // apart from a full rebind.
            notifyItemChanged(it, likeVoteOP)
        }
    }

    /**
     * Only rows in getVisibleRange() are searched. The first AwardItem with the event id gets the
     * award appended and is redrawn. Rows outside that range are left as they are.
     */
    fun applyAward(awardedEvent: AwardedEvent) {
        if (itemCount <= 0) return

        for (index in getVisibleRange()) {
            val item = getItem(index) as? AwardItem
            if (item?.id() == awardedEvent.id()) {
                item.appendAward(awardedEvent.award())
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Looks at visible rows only and takes the first Comment whose id equals event.cid(). Its
     * saved-by-me flag is then set through mapValue.
     */
    fun applySaved(event: SavedEvent) {
        if (itemCount <= 0) return
        val index = getVisibleRange().find {
            (getItem(it) as? Comment)?.id() == event.cid()
        }
        index?.let {
            mapValue(it) { position -> getItem(position) as? Comment }
                ?.updateSavedByMe(event.savedByMe())
        }
    }

    /**
     * Replaces the text of the first visible Comment whose id matches event.cid, using the event's
     * edit data, then redraws that row and stops.
     */
    fun applyCommentEdit(event: EditAnalysisBusEvent) {
        for (index in getVisibleRange()) {
            getItem(index).let { item ->
                (item as? Comment)?.let { comment ->
                    if (comment.id() == event.cid) {
                        comment.editContent(event.comment)
                        notifyItemChanged(index)
                        return
                    }
                }
            }
        }
    }

    /** Shows the new text of the reply [ContentUpdateBusEvent.id] in its row. */
    fun applyUpdate(event: ContentUpdateBusEvent) {
        // Unlike the visible-range methods, this one searches every item in the list.
        val index = snapshotItems().indexOfFirst { (it as? Comment)?.id() == event.id }
        val comment = getItemAt(index) as? Comment ?: return
        // The current function list is kept and only the text is replaced. A null content becomes
        // an empty string.
        comment.editContent(CommentEditData(event.content.orEmpty(), comment.functionList()))
        notifyItemChanged(index)
    }

    /**
     * For each visible row, this first checks whether the row itself is the edited comment. If
     * not, it looks among that row's inline summary replies. Either match redraws the parent row
     * and ends the search.
     */
    fun applyCommentEdit(editedComment: Comment) {
        for (index in getVisibleRange()) {
            val findComment = getItemAt(index)

            // This holds the row's Comment cast so the summary search below can use it even when
            // the row's id differs from the edited one.
            var editComment: Comment? = null
            findComment?.let { item ->
                if ((item as? Comment)?.also { editComment = it }?.id() == editedComment.id()) {
                    editComment?.editContent(
                        CommentEditData(editedComment.content(), editedComment.functionList())
                    )
                    notifyItemChanged(index)
                    return
                }
            }

            // This is reached only when the row is not the edited comment itself. It does nothing
            // when the row is not a Comment or has no summary replies.
            editComment?.summaryComments()?.find {
                it.id() == editedComment.id()
            }?.let { reply ->
                reply.editContent(CommentEditData(editedComment.content(), editedComment.functionList()))
                (reply as? CommunityPost)?.let { post ->
                    post.updateTitleContent(
                        UpdatePostBusEvent(
                            post.boardId(),
                            post.postId(),
                            editedComment.content(),
                            post.title(),
                            images = post.postImages()?.filterIsInstance<PostImage>()
                        )
                    )
                }
                // The inline reply lives inside the parent row's view, so the parent's index is
                // the row that gets redrawn.
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Holders are built from the view type. 0 is a normal row, 1 a reply row, 2 a row without the
     * profile block, and the large constant is the ad slot that getItemViewType returns for
     * AdPlaceholder. Any other type throws.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ResultItem> {
        return when (viewType) {
            0 -> {
                val binding = ItemCommentBinding.inflate(requireLayoutInflater(), parent, false)
                NormalViewHolder(binding, this)
            }

            1 -> {
                val binding = ItemCommentReplyBinding.inflate(requireLayoutInflater(), parent, false)
                ReplyViewHolder(binding, this)
            }

            2 -> {
                val binding =
                    ItemCommentWithoutProfileBinding.inflate(requireLayoutInflater(), parent, false)
                NoProfileViewHolder(binding, this)
            }

            // native ad slot
            2147483646 -> NativeBannerADHolder(
                FrameLayout(getContext2()),
                this,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                8.dp
            )

            else -> throw RuntimeException("unsupported view type$viewType for comment")
        }
    }

    /**
     * Each item that is not an AdPlaceholder is cast to Comment unchecked, so any other ResultItem
     * here throws ClassCastException.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item is AdPlaceholder) {
            return 2147483646
        }
        return (item as Comment).viewType()
    }

    /**
     * A delete is matched in three ways. If the event has a targetId, visible rows are searched by
     * that id only. Otherwise event.position is tried against cid. Otherwise visible rows are
     * scanned by cid. The position path removes the row outright, while both scan paths go through
     * deleteCommentAt, which may only mark the row deleted.
     */
    fun applyDelete(event: DeleteEvent) {
        if (event.targetId().isNullOrEmpty().not()) {
            for (index in getVisibleRange()) {
                val it = getItemAt(index) as? Comment
                if (it?.id() == event.targetId()) {
                    deleteCommentAt(index)
                    return
                }
            }
            // With a targetId set, cid and position are never consulted, even when no visible row
            // matched.
            return
        }

        if (event.position >= 0) {
            val it = getItemAt(event.position) as? Comment
            if (it?.id() == event.cid()) {
                removeItem(event.position)
                return
            }
        }
        for (index in getVisibleRange()) {
            val it = getItemAt(index) as? Comment
            if (it?.id() == event.cid()) {
                deleteCommentAt(index)
                return
            }
        }

    }

    /**
     * Returns false if the position holds no Comment. A comment with inline replies stays in the
     * list, marked deleted and redrawn, so its replies remain shown. A comment with none is
     * removed. For example, 0 summary replies means removeItem, while 2 replies means markDeleted.
     */
    fun deleteCommentAt(position: Int): Boolean {
        val comment = getItemAt(position) as? Comment ?: return false

        val summaryComments = comment.summaryComments()
        if (summaryComments.isNullOrEmpty()) {
            removeItem(position)
        } else {
            comment.markDeleted()
            notifyItemChanged(position)
        }

        return true
    }

    /**
     * Holds the shared setup and click routing for all three comment row types. Every item it
     * handles is expected to be a Comment.
     */
    abstract class BaseCommentHolder(
        private val binding: ViewBinding,
        private val adapter: CommentsAdapter
    ) : BaseViewHolder<ResultItem>(binding.root, adapter) {
        /**
         * With noItemGap set, the root's bottom margin becomes 0 and 8dp is added to its bottom
         * padding. This needs the root's layout params to be MarginLayoutParams, or the cast
         * throws.
         */
        init {
            if (adapter.noItemGap) {
                binding.root.layoutParams =
                    (binding.root.layoutParams as ViewGroup.MarginLayoutParams).also {
                        it.bottomMargin = 0
                    }
                val paddingBottom = binding.root.paddingBottom + 8.dpPx(itemContext)
                binding.root.setPadding(
                    binding.root.paddingLeft,
                    binding.root.paddingTop,
                    binding.root.paddingRight,
                    paddingBottom
                )
            }

            adapter.bgColor?.let {
                binding.root.setBackgroundColor(it)
            }
        }

        /**
         * Routes taps by view id. Each branch quietly does nothing when an id it needs is null,
         * through the ?: return. Authors that are AIFriendBean open the AI friend page, and all
         * other authors open the user page.
         */
        override fun onItemClick(view: View, position: Int) {
            val item = adapter.getItem(position)
            val comment = item as Comment
            when (view.id) {
                R.id.bgProfile -> Router.toProfile(comment.profileId() ?: return)
                R.id.ivUserCover, R.id.tvUsername -> {
                    val author = comment.author()
                    if (author is AIFriendBean) {
                        Router.toAIFriend(author.id)
                    } else {
                        Router.toUser(comment.authorUserId() ?: return)
                    }
                }

                // The analysis page opens only when both sourceId and profileId are present.
                R.id.tvCommentCount, R.id.ivComment -> Router.toAnalysis(
                    comment.sourceId() ?: return,
                    comment.profileId() ?: return,
                    comment.id()
                )
            }
        }

        /**
         * On the content view or the comment cell, a long press shows the row actions. The
         * translate action opens TranslatorSheet with the comment text. Any other action copies
         * content() to the clipboard. The result of super is returned in every case.
         */
        override fun onItemLongClick(view: View, position: Int): Boolean {
            when (view.id) {
                R.id.tvCommentContent, R.id.layoutCommentCell -> view.applyLongClickForRows(position) { actionId, _ ->
                    (adapter.getItem(position) as? Comment)?.let {
                        if (actionId == pdb.app.base.R.id.translate_via_google) {
                            var handled = false
                            // 直接调用 Translator dialog 翻译功能
                            val host = ContextHolder.topActivity()
                            if (host is FragmentActivity) {
                                TranslatorSheet().let { dialog ->
                                    dialog.arguments = Bundle().also { args ->
                                        args.putString("content", it.toText())
                                    }
                                    dialog.show(
                                        host.supportFragmentManager,
                                        "TranslatorSheet"
                                    )
                                }
                                handled = true
                            }
                            // When the top activity is not a FragmentActivity, no sheet can be
                            // shown, so the text goes to the system share sheet instead.
                            if (!handled) {
                                itemContext.shareText(it.toText())
                            }
                        } else {
                            ClipboardUtils.copy(itemContext, it.content())
                        }
                    }
                }
            }
            return super.onItemLongClick(view, position)
        }
    }

    /**
     * This is the holder for view type 1, a reply row. Its init wires every tappable child to the
     * base click routing, and it gives the summary view the adapter's shared pool.
     */
    class ReplyViewHolder(
        private val binding: ItemCommentReplyBinding,
        private val adapter: CommentsAdapter
    ) : BaseCommentHolder(binding, adapter) {
        init {
            binding.ivProfileCover.clipToRoundedOutlineDp(-1)
            binding.ivUserCover.avatarSize = 12
            binding.tvDeleted.clipToRoundedOutlineDp(4)
            bindClick(binding.root)
            bindClick(binding.ivUserCover)
            bindClick(binding.tvUsername)
            // LinkMovementMethod is set so that the click spans added by appendUserName respond to
            // taps.
            binding.tvUsername.getTextView().movementMethod = LinkMovementMethod.getInstance()
            binding.tvUsername.getTextView().resolveClickSpan = true
            binding.votesView.setupOnClickListener(clickListener)

            bindClick(binding.tvCommentContent)
            binding.tvCommentContent.parentBg = binding.root.background
            bindClick(binding.tvCommentCount)
            bindClick(binding.ivComment)
            bindClick(binding.ivMore)
            bindClick(binding.bgProfile)
            bindClick(binding.summayReplyView)
            bindClick(binding.layoutCommentCell)
            bindLongClick(binding.tvCommentContent)
            bindLongClick(binding.layoutCommentCell)

            binding.summayReplyView.viewPools = adapter.summaryPools
            binding.ivMore.visibility = if (adapter.needMoreIcon) View.VISIBLE else View.GONE
        }

        /**
         * The view is created lazily by ensureAwardPinView, at most once per holder. On rebinds it
         * is only shown or hidden.
         */
        private var awardPinView: WreathView? = null

        /**
         * Each bind sets the visibility of every section in both branches, because recycled
         * holders keep what the previous item left. Images and audio are bound before their
         * visibility checks, because hasImages and resource are read from that bound state.
         */
        override fun bind(data: ResultItem, position: Int) {
            val comment = data as Comment
            // 处理对齐线
            comment.alignMarginDP()?.let { df ->
                binding.contentAlignLine.layoutParams =
                    (binding.contentAlignLine.layoutParams as ConstraintLayout.LayoutParams).apply {
                        marginStart = df.dpPx(itemContext)
                    }
            }

            binding.imagesLayout.imageCellPool = adapter.imageCellPool
            binding.imagesLayout.extraScale = 0.88f
            // 处理动态, 帖子
            val post = data as? CommunityPost
            post?.let { tmp ->
                binding.imagesLayout.bindSource(
                    GroupType.POST,
                    tmp.postId(),
                    tmp.boardId()
                )
            }
            // Only the first audio of a post is bound. A row that is not a post passes null.
            AudioBinder.bind(post?.audios()?.firstOrNull(), binding.postAudioView)

            val aiCommentReply = post?.isAIReplies() ?: false
            // 处理图片
            val images = if (post == null || comment.isDeleted()) {
                emptyList()
            } else {
                post.postImages()?.filterIsInstance<PostImage>() ?: emptyList()
            }
            binding.imagesLayout.bindImages(images)

            if (comment.isDeleted()) {
                binding.tvDeleted.visibility = View.VISIBLE
                binding.tvCommentContent.visibility = View.GONE
                binding.postAudioView.visibility = View.GONE
                binding.imagesLayout.visibility = View.GONE
            } else {
                binding.imagesLayout.visibility = if (binding.imagesLayout.hasImages) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                binding.postAudioView.visibility = if (binding.postAudioView.resource != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                binding.tvDeleted.visibility = View.GONE
                binding.tvCommentContent.visibility = View.VISIBLE
                if (adapter.enableReadMore) {
                    binding.tvCommentContent.setReadMoreText(
                        comment.id(),
                        adapter.richTextOptions,
                        comment.richContent(),
                        EllipsisCache.getLongStrategy()
                    )
                } else {
                    binding.tvCommentContent.text = comment.richContent()
                }
            }

            // The profile block is shown only when profileId is non-empty, profileName is non-null
            // and the comment is not deleted. All five views switch together.
            if (!comment.profileId().isNullOrEmpty() && comment.profileName() != null && !comment.isDeleted()) {
                binding.bgProfile.visibility = View.VISIBLE
                binding.tvProfileName.visibility = View.VISIBLE
                binding.tvProfileSubCat.visibility = View.VISIBLE
                binding.ivProfileCover.visibility = View.VISIBLE
                binding.ivProfileCatIcon.visibility = View.VISIBLE
                adapter.placeholderRequest.load(comment.profileCoverUrl()).into(binding.ivProfileCover)
                adapter.placeholderRequest.load(comment.profileCatUrl()).into(binding.ivProfileCatIcon)
                binding.tvProfileName.text = comment.profileName()
                binding.tvProfileSubCat.text = comment.profileSubCatName()
            } else {
                binding.bgProfile.visibility = View.GONE
                binding.tvProfileName.visibility = View.GONE
                binding.tvProfileSubCat.visibility = View.GONE
                binding.ivProfileCover.visibility = View.GONE
                binding.ivProfileCatIcon.visibility = View.GONE
            }

            // 处理引用文字
            binding.tvQuote.setTextAndVisibility(comment.referSummary())
            // 处理 extra
            PronounBinder.bind(binding.tvUserExtra.textView, requestManager = null)
            // AI replies show a fixed wording as the extra line instead of the author's own extra
            // text.
            if (aiCommentReply) {
                binding.tvUserExtra.setTextEmptyGone(
                    itemContext.getText(pdb.app.wording.R.string.ai_default_reply_extra)
                )
            } else {
                binding.tvUserExtra.setTextEmptyGone(
                    comment.authorExtra(itemContext)
                )
            }
            // 处理用户头像用户名职业
            // 添加语音用户标签
            binding.ivUserCover.hasVoice = comment.author()?.hasAudioMessages() == true
            adapter.placeholderRequest.load(comment.authorCoverUrl()).into(binding.ivUserCover.cover)
            // The username span is built from the author and, when present, a reply-to user. The
            // comment's own opUid() takes precedence over the adapter's value.
            binding.tvUsername.setText(
                SpannedString(PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).also {
                    it.appendUserName(
                        itemContext,
                        comment.authorUserId().orEmpty(),
                        comment.authorUsername().orEmpty(),
                        comment.opUid() ?: adapter.opUid,
                        if (comment.referId() == adapter.referId) {
                            null
                        } else {
                            comment.replyUserId()
                        },
                        comment.replyUsername(),
                        comment.author(),
                        comment.replyToAuthor(),
                        aiCommentReply,
                        comment.author()?.genderStatus()?.icon?.picURL,
                        binding.tvUsername.getTextView()
                    )
                })
            )

            // 处理 cnt
            binding.tvCommentCount.visibility =
                if (adapter.showCommentCount) View.VISIBLE else View.GONE
            binding.ivComment.visibility =
                if (adapter.showCommentCount) View.VISIBLE else View.GONE
            // 处理礼物槽
            val awardSummary = (data as? Comment)?.awardSummary()
            binding.awardView.state.value = awardSummary

            // 处理热评图标
            val isPin = (data as? PostReply)?.isAwardPin == true
            // The wreath view is created only the first time a pinned item binds. After that it is
            // just hidden for items that are not pinned.
            if (isPin) {
                ensureAwardPinView().visibility = View.VISIBLE
            } else {
                awardPinView?.visibility = View.GONE
            }
            // 处理时间
            binding.tvTimestamp.text =
                DateFormatter.format(itemContext, comment.timestamp())
            // 处理 labels
            comment.voteLabels().let { list ->
                if (list.isNullOrEmpty()) {
                    binding.votesLabel.visibility = View.GONE
                } else {
                    binding.votesLabel.updateLabels(list)
                    binding.votesLabel.visibility = View.VISIBLE
                }
            }

            // 处理二级评论
            binding.summayReplyView.req(
                comment.summaryComments(),
                comment.replyCommentCount(),
                comment.opUid() ?: adapter.opUid,
                comment.id()
            )

            // This must run after the timestamp text is set above, because it appends the edited
            // suffix to that text.
            if (comment.isEdited() == true) {
                binding.tvTimestamp.append(itemContext.getString(pdb.app.wording.R.string.edited_with_brace))
            }

            binding.votesView.bindVote(
                comment.voteUpCount(),
                comment.voteDownCount(),
                comment.voteState(),
                adapter.showCommentCount
            )
        }

        /**
         * Creates the wreath once and adds it to the ConstraintLayout root, with -2 meaning
         * WRAP_CONTENT. It is centred vertically on ivUserCover and ends at ivMore. The username
         * and extra lines are then re-anchored to end at the wreath so they do not run under it.
         * The root must be a ConstraintLayout.
         */
        fun ensureAwardPinView(): WreathView {
            if (awardPinView == null) {
                val view = WreathView(itemContext).apply {
                    id = View.generateViewId()
                    gravity = Gravity.CENTER
                    setPadding(16.dp, paddingTop, 16.dp, paddingBottom)
                }
                (binding.root as ConstraintLayout).addView(
                    view,
                    ConstraintLayout.LayoutParams(
                        -2,
                        -2
                    ).apply {
                        topToTop = R.id.ivUserCover
                        bottomToBottom = R.id.ivUserCover
                        endToStart = R.id.ivMore
                    }
                )

                binding.tvUsername.apply {
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        endToStart = view.id
                    }
                }

                binding.tvUserExtra.apply {
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        endToStart = view.id
                    }
                }
                awardPinView = view
            }

            return awardPinView!!
        }
    }

    /**
     * This is the holder for view type 2. It has no profile block, adds its own vote and award
     * counters, and has a translate button.
     */
    class NoProfileViewHolder(
        private val binding: ItemCommentWithoutProfileBinding,
        private val adapter: CommentsAdapter
    ) :
        BaseCommentHolder(binding, adapter) {
        init {
            binding.ivUserCover.avatarSize = 12
            binding.tvDeleted.clipToRoundedOutlineDp(4)
            bindClick(binding.root)
            bindClick(binding.ivUserCover)
            bindClick(binding.tvUsername)
            bindClick(binding.tvVoteCount)
            bindClick(binding.ivVote)
            bindClick(binding.contentLayout)
            bindClick(binding.tvCommentContent)
            bindLongClick(binding.tvCommentContent)
            bindLongClick(binding.contentLayout)
            binding.tvCommentContent.parentBg = binding.root.background
            bindClick(binding.tvCommentCount)
            bindClick(binding.ivComment)
            bindClick(binding.ivMore)
            bindClick(binding.tvTranslateViaGoogle)
            binding.ivMore.visibility = if (adapter.needMoreIcon) View.VISIBLE else View.GONE
        }

        /**
         * Base routing runs first. Then the translate button opens TranslatorSheet with content().
         * There is no share fallback here when the top activity is not a FragmentActivity.
         */
        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            when (view.id) {
                R.id.tvTranslateViaGoogle -> {
                    (adapter.getItem(position) as? Comment)?.let { comment ->
                        val host = ContextHolder.topActivity()
                        if (host is FragmentActivity) {
                            TranslatorSheet().let { dialog ->
                                dialog.arguments = Bundle().also { args ->
                                    args.putString("content", comment.content())
                                }
                                dialog.show(
                                    host.supportFragmentManager,
                                    "TranslatorSheet"
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * Both award views are null until the first award-pinned item binds. After that they
         * persist for this holder.
         */
        private var awardBadgeView: WreathView? = null
        private var awardAnalysisView: WreathView? = null
        /**
         * The creation guard checks only awardBadgeView. A later call with a different needDivider
         * therefore never adds the analysis view. The badge is inserted at index 0, sits centred
         * on ivUserCover and ends at ivPin. The username and extra lines are re-anchored to end at
         * it.
         */
        fun ensureAwardViews(needDivider: Boolean = true) {
            if (awardBadgeView == null) {
                awardBadgeView = WreathView(itemContext).apply {
                    id = View.generateViewId()
                    gravity = Gravity.CENTER
                    setPadding(16.dp, paddingTop, 16.dp, paddingBottom)
                }
                awardAnalysisView = WreathView(itemContext).apply {
                    id = R.id.tvAwardJumpSort
                    // The analysis view gets a fixed id and is bound for clicks, so its taps reach
                    // this holder's click routing under that id.
                    bindClick(this)
                    gravity = Gravity.CENTER
                    setPadding(32.dp, 16.dp, 32.dp, 20.dp)
                }

                // 添加到根布局
                (binding.root as ConstraintLayout).addView(
                    awardBadgeView,
                    0,
                    ConstraintLayout.LayoutParams(-2, -2).apply {
                        topToTop = R.id.ivUserCover
                        bottomToBottom = R.id.ivUserCover
                        endToStart = R.id.ivPin
                    }
                )
                binding.tvUsername.apply {
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        endToStart = awardBadgeView!!.id
                    }
                }
                binding.tvUserExtra.apply {
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        endToStart = awardBadgeView!!.id
                    }
                }

                if (needDivider) {
                    (binding.root as ConstraintLayout).addView(
                        awardAnalysisView,
                        0,
                        ConstraintLayout.LayoutParams(-1, -2).apply {
                            topToBottom = R.id.layoutBottom
                            startToStart = 0
                            endToEnd = 0
                        }
                    )

                    awardAnalysisView?.setScaleBy32DP(0.5f)
                    awardAnalysisView?.setAppendContent(
                        itemContext.getString(pdb.app.wording.R.string.award_view_all_analyses)
                            .uppercase())
                }
            }
        }

        /**
         * Each bind resets every section for recycling. Several counters drive a matching icon and
         * dot from their own visibility, so those lines must stay after the counter they read.
         */
        override fun bind(data: ResultItem, position: Int) {
            val comment = data as Comment

            comment.alignMarginDP()?.let { df ->
                binding.contentAlignLine.layoutParams =
                    (binding.contentAlignLine.layoutParams as ConstraintLayout.LayoutParams).apply {
                        marginStart = df.dpPx(itemContext)
                    }
            }

            // 只有非英文才开启 translate
            binding.tvTranslateViaGoogle.visibility =
                if (AppUtils.getLanguageCode().equals("en", true)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            binding.imagesLayout.imageCellPool = adapter.imageCellPool
            binding.imagesLayout.extraScale = 0.88f
            // 添加语音用户标签
            binding.ivUserCover.hasVoice = comment.author()?.hasAudioMessages() == true
            adapter.placeholderRequest.load(comment.authorCoverUrl()).into(binding.ivUserCover.cover)
            binding.tvUsername.setUsername(
                comment.authorUsername().orEmpty(),
                comment.author()?.roleBadges()
            )

            val isCommunityPost = data is CommunityPost
            val post = data as? CommunityPost
            post?.let { tmp ->
                binding.imagesLayout.bindSource(
                    GroupType.POST,
                    tmp.postId(),
                    tmp.boardId()
                )
            }
            val postImages = if (post == null || comment.isDeleted()) {
                emptyList()
            } else {
                post.postImages()?.filterIsInstance<PostImage>() ?: emptyList()
            }
            binding.imagesLayout.bindImages(postImages)

            PronounBinder.bind(binding.tvUserExtra.textView, comment.author(), adapter.placeholderRequest)
            binding.tvUserExtra.setTextEmptyGone(comment.authorExtra(itemContext))

            // Counts are shown only when up votes are above 0. When down votes are also present,
            // the up share is appended as a truncated percentage. For example, 30 up and 10 down
            // gives 30 / 40 * 100 = 75, so the text is the formatted 30 followed by "(75%)". With
            // 0 down votes only formatCount(true) of the up count is shown.
            if (comment.voteUpCount() > 0) {
                if (comment.voteUpCount() > 0 && comment.voteDownCount() > 0) {
                    binding.tvVoteCount.text =
                        comment.voteUpCount().formatCount() + "(${
                            (comment.voteUpCount() * 1.0f / (comment.voteDownCount() + comment.voteUpCount()) * 100).toInt()
                        }%)"
                } else {
                    binding.tvVoteCount.text = comment.voteUpCount().formatCount(true)
                }
                binding.tvVoteCount.visibility = View.VISIBLE
            } else {
                binding.tvVoteCount.visibility = View.GONE
            }

            // ivVote and timeDot copy tvVoteCount's visibility, so this must stay after the vote
            // count block.
            binding.ivVote.visibility =
                if (binding.tvVoteCount.visibility == View.VISIBLE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            binding.timeDot.visibility =
                if (binding.tvVoteCount.visibility == View.VISIBLE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            binding.tvCommentCount.visibility =
                if (comment.commentCount() > 0) View.VISIBLE else View.GONE
            // ivComment and dot follow tvCommentCount, which is visible only for a positive
            // comment count.
            binding.ivComment.visibility =
                if (binding.tvCommentCount.visibility == View.VISIBLE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            binding.dot.visibility =
                if (binding.tvCommentCount.visibility == View.VISIBLE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            binding.tvCommentCount.text = comment.commentCount().formatCount(true)
            // 处理时间
            binding.tvTimestamp.text =
                DateFormatter.format(itemContext, comment.timestamp())
            val postComment = (data as? Comment)
            val summary = postComment?.awardSummary()

            // The award flow state is assigned only for comments that are not deleted. The award
            // counters below run for every row.
            if (comment.isDeleted()) {
                // 处理删除
                binding.tvDeleted.visibility = View.VISIBLE
                binding.tvCommentContent.visibility = View.GONE
                binding.imagesLayout.visibility = View.GONE
            } else {
                binding.imagesLayout.visibility = if (binding.imagesLayout.hasImages) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                binding.tvDeleted.visibility = View.GONE
                binding.tvCommentContent.visibility = View.VISIBLE
                if (adapter.enableReadMore) {
                    binding.tvCommentContent.setReadMoreText(
                        comment.id(),
                        adapter.richTextOptions,
                        comment.richContent(),
                        EllipsisCache.getLongStrategy()
                    )
                } else {
                    binding.tvCommentContent.text = comment.richContent()
                }
                binding.awardFlowView.state.value = summary
            }

            // 处理礼物槽
            binding.awardFlowView.enableAwardPoint.value = isCommunityPost.not()
            binding.tvAwardCount.setTextAndVisibility(summary?.points?.formatCount(true))
            // ivAward and awardDot copy tvAwardCount's visibility after setTextAndVisibility has
            // run with the summary points.
            binding.ivAward.visibility = if (binding.tvAwardCount.visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.awardDot.visibility = if (binding.tvAwardCount.visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // 处理热评图标
            val isPin = (data as? ProfileAnalysis)?.isAwardPin == true
            // The pin icon shows for a regular pin or an award pin. The wreath and analysis views
            // appear only for the award pin, and only a ProfileAnalysis item can have one.
            binding.ivPin.visibility =
                if (comment.isPin() == true || isPin) View.VISIBLE else View.GONE
            if (isPin) {
                ensureAwardViews()

                awardBadgeView?.visibility = View.VISIBLE
                awardAnalysisView?.visibility = View.VISIBLE
                // Bottom padding is reset on every bind, to 0 when award-pinned and 12dp
                // otherwise. This overrides the extra padding that noItemGap added in the base
                // init.
                binding.root.setPadding(
                    binding.root.paddingLeft,
                    binding.root.paddingTop,
                    binding.root.paddingRight,
                    0
                )
            } else {
                awardBadgeView?.visibility = View.GONE
                awardAnalysisView?.visibility = View.GONE
                binding.root.setPadding(
                    binding.root.paddingLeft,
                    binding.root.paddingTop,
                    binding.root.paddingRight,
                    12.dp
                )
            }

            // 处理 labels
            comment.voteLabels().let { list ->
                if (list.isNullOrEmpty() || comment.isDeleted()) {
                    binding.votesLabel.visibility = View.GONE
                } else {
                    binding.votesLabel.updateLabels(list)
                    binding.votesLabel.visibility = View.VISIBLE
                }
            }
            if (comment.isEdited() == true) {
                binding.tvTimestamp.append(itemContext.getString(pdb.app.wording.R.string.edited_with_brace))
            }
        }
    }

    /**
     * This is the holder for view type 0. It only wires clicks, and hands all binding to
     * CommentViewHolder over the same binding.
     */
    class NormalViewHolder(
        private val binding: ItemCommentBinding,
        private val adapter: CommentsAdapter
    ) :
        BaseCommentHolder(binding, adapter) {
        init {
            bindClick(binding.root)
            bindClick(binding.ivUserCover)
            bindClick(binding.tvUsername)
            binding.votesView.setupOnClickListener(clickListener)
            bindClick(binding.tvCommentCount)
            bindClick(binding.tvCommentContent)
            bindClick(binding.contentLayout)
            bindLongClick(binding.tvCommentContent)
            bindLongClick(binding.contentLayout)
            bindClick(binding.ivComment)
            bindClick(binding.ivMore)
            bindClick(binding.bgProfile)
            binding.ivMore.visibility = if (adapter.needMoreIcon) View.VISIBLE else View.GONE
        }

        /**
         * This is built once per holder over the same binding, so it binds into the views wired
         * above.
         */
        private val contentBinder = CommentViewHolder(binding)
        /**
         * The adapter's request, count flag, read-more flag and shared cache are passed on each
         * bind, so changes to them take effect on the next bind.
         */
        override fun bind(data: ResultItem, position: Int) {
            contentBinder.bind(
                data as Comment,
                adapter.placeholderRequest,
                adapter.showCommentCount,
                isSpannable = adapter.enableReadMore,
                cache = adapter.richTextOptions
            )
        }
    }

    /** The reply the thread was opened at (argument "replyId"); replies load from it, not from the top. */
    private var anchorReply: String? = null

    fun setAnchorReplyId(id: String?) {
        anchorReply = id
    }

    fun anchorReplyId(): String? = anchorReply

    /** Starts loading the replies (first page) through the adapter's load-more pipeline. */
    fun loadReplies() {
        requestLoad(needReset = true)
    }

    /** The author of the comment the replies answer; their replies get the OP mark. */
    fun setCommentAuthorId(id: String?) {
        opUid = id
    }

    /** The comment the replies answer. */
    fun setCommentId(id: String?) {
        referId = id
    }

    /** A reply created elsewhere on this thread: shown first, unless it is already in the list. */
    fun onReplyCreated(event: ReplyCreatedEvent) {
        // An event reply that is not a ResultItem is ignored.
        val reply = event.reply as? ResultItem ?: return
        val id = event.reply.id()
        // The id check guards against duplicates, for example when the same reply already arrived
        // through a load or an earlier event.
        if (snapshotItems().any { it is Comment && it.id() == id }) return
        prepend(listOf(reply))
    }

    /** Drops the deleted reply of [event], found by its id. */
    fun removeReply(event: ReplyDeletedEvent) {
        // A null reply id or an id not in the list leaves the list unchanged.
        val id = event.replyId() ?: return
        val index = snapshotItems().indexOfFirst { it is Comment && it.id() == id }
        if (index >= 0) removeItem(index)
    }

    fun removeReplyAt(position: Int) {
        // Out-of-range positions are ignored instead of being passed to removeItem.
        if (position in 0 until itemCount) removeItem(position)
    }

    fun getItemOrNull(position: Int): ResultItem? = getItemAt(position)

    /** A reply added or edited on this post: an edited one replaces its row, a new one is shown first. */
    fun handleReplyEvent(event: ReplyEvent) {
        // The id lookup runs over every item, not only the visible range.
        if (snapshotItems().any { it is Comment && it.id() == event.reply.id() }) {
            updateReply(event.reply)
        } else {
            (event.reply as? ResultItem)?.let { prepend(listOf(it)) }
        }
    }

    /** Replaces the row of [reply] (same id) with the edited reply. */
    fun updateReply(reply: Comment) {
        // Works on a copy of the current items, swaps the one matching entry, and hands the whole
        // list to replaceAll. If no row matches, nothing changes.
        val item = reply as? ResultItem ?: return
        val items = snapshotItems().toMutableList()
        val index = items.indexOfFirst { it is Comment && it.id() == reply.id() }
        if (index < 0) return
        items[index] = item
        replaceAll(items)
    }

    /** A moderation action on a reply of this thread (hide or delete): the reply leaves the list. */
    fun onGroupAction(event: GroupActionEvent) {
        // If no item has the event's id, the list is left unchanged.
        val index = snapshotItems().indexOfFirst { it is Comment && it.id() == event.itemId }
        if (index >= 0) removeItem(index)
    }

    fun currentItems(): List<ResultItem> = snapshotItems()

    fun setItems(items: List<ResultItem>) {
        replaceAll(items)
    }

    fun prependItems(items: List<Any>) {
        // Entries that are not ResultItem are dropped without notice before being prepended.
        prepend(items.filterIsInstance<ResultItem>())
    }

}
