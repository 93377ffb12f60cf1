/*
 * Binds a community post into a reused home-feed item layout and turns taps and long presses on
 * its views into navigation, sharing, commenting or translation. bindPost runs top to bottom:
 * header (author or board name), avatar, cached subtitle, then either a deleted placeholder that
 * returns early or the body, audio, images, awards, referenced post, comment prompt and action
 * row. Extra views (two WreathViews and the referenced-post card) are created on first need, added
 * once to the root ConstraintLayout, and afterwards only shown or hidden. Because those views and
 * the subtitle cache live in the instance, it expects to be kept with the same binding across
 * rebinds; the two handlers dispatch on view id.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spanned
import android.text.SpannedString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import kotlin.math.abs
import lab.dooze.translator.TranslatorSheet
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.spans.SizeColorSpan
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.WreathView
import pdb.app.common.UserContext
import pdb.app.profilebase.R as ProfileR
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.databinding.ItemHomeFeedBinding
import pdb.app.profilebase.post.PostFeedHelper
import pdb.app.profilebase.post.ReferReplyView
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.profilebase.widgets.SummaryReplyView
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.Post
import pdb.app.repo.post.PostReply
import pdb.app.wording.R as WordingR
import pdb.app.repo.common.VoteType
import pdb.app.repo.post.PostImage
import com.bumptech.glide.RequestBuilder
import unnamed.FeedBindOptions as FeedUiConfig

/**
 * Every bind overwrites only the views its branches touch, so any view one branch changes must be
 * reset in the opposite branch or it carries over to the next post bound into the same layout.
 */
class PostFeedViewHolder(
    private val binding: ItemHomeFeedBinding,
    private val viewHolder: BaseViewHolder<*>?,
) {

    private val context = binding.root.context

    /**
     * mutate() gives this instance its own drawable state, so the gray tint does not spread to
     * other users of the same resource; the drawable is built only when a deleted post is first
     * bound.
     */
    private val deleteIcon: Drawable? by lazy {
        ContextCompat.getDrawable(context, pdb.app.base.R.drawable.ic_delete_bin)?.mutate()?.apply {
            setTint(context.getColorCompat(pdb.app.base.R.color.gray_05))
        }
    }

    /**
     * Created by ensureReferReplyView the first time a referenced post is shown, then reused for
     * later binds.
     */
    private var referReplyView: ReferReplyView? = null
    /**
     * Subtitle cache keyed by lastSourceId; it does not take feedUiConfig into account, so
     * rebinding the same post id with a different config reuses the earlier text.
     */
    private var cachedPromptText: CharSequence? = null
    private var lastSourceId: String? = null

    /**
     * Both wreath views are created together in ensureAwardViews and stay null until a post that
     * shows an award is bound.
     */
    private var awardSortView: WreathView? = null
    private var awardCountView: WreathView? = null

    init {
        binding.ivQuoteBoardCover.clipToRoundedOutlineDp(2)
    }

    /**
     * The null check on awardCountView means the views are built, constrained and added once per
     * instance, and withThread is read only on that first call; later calls with another value
     * change nothing.
     */
    private fun ensureAwardViews(withThread: Boolean) {
        if (awardCountView == null) {
            awardCountView = WreathView(context).apply {
                id = View.generateViewId()
                gravity = Gravity.CENTER
                setPadding(16.dp, paddingTop, 16.dp, paddingBottom)
            }
            awardSortView = WreathView(context).apply {
                id = ProfileR.id.tvAwardJumpSort
                viewHolder?.bindClick(this)
                gravity = Gravity.CENTER
                setPadding(32.dp, paddingTop, 32.dp, 20.dp)
            }

            // Inserting at child index 0 puts the view first in drawing order, beneath the
            // existing children; it is centered vertically on ivBoardCover and ends at the
            // follow/chat icon.
            binding.root.addView(
                awardCountView,
                0,
                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        bottomToBottom = ProfileR.id.ivBoardCover
                        topToTop = ProfileR.id.ivBoardCover
                        endToStart = ProfileR.id.ivFollowChatState
                    })
            // Username and board name are re-anchored to end before the award count, so long names
            // stop short of it instead of running under it.
            binding.tvUsername.updateLayoutParams<ConstraintLayout.LayoutParams> {
                endToStart = awardCountView!!.id
            }
            binding.tvBoardName.updateLayoutParams<ConstraintLayout.LayoutParams> {
                endToStart = awardCountView!!.id
            }

            if (withThread) {
                // The sort view spans the full width below votesView, and only the first
                // withThread call attaches it to the layout.
                binding.root.addView(
                    awardSortView,
                    0,
                    ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .apply {
                            topToBottom = ProfileR.id.votesView
                            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        })
                awardSortView?.setScaleBy32DP(0.5f)
                awardSortView?.setAppendContent(
                    context.getString(WordingR.string.award_view_all_posts).uppercase())
            }
        }
    }

    fun bindPost(
        data: CommunityPost,
        glideRequest: RequestBuilder<Drawable>,
        feedUiConfig: FeedUiConfig,
        emptyFeedCommentPrompt: () -> Array<String>,
    ) {
        // Shadows the field of the same name with the same value, the root's context.
        val context = binding.root.context

        // Resets the scroll offset a reused layout may still hold from the previous post.
        binding.tvFeedContent.scrollY = 0
        binding.topDivider.isVisible = feedUiConfig.showTopDivider

        // With read mode off the expand/collapse state is left as it was; with it on, the selected
        // item is expanded and every other one collapsed.
        if (feedUiConfig.enableReadMode) {
            if (feedUiConfig.selected) binding.tvFeedContent.expand() else binding.tvFeedContent.collapse()
        }

        val isAiPost = data.author() is AIFriendItem
        // Only Comment data supplies an award summary; any other type yields null.
        val award = ((data as? Comment)?.awardSummary())

        // Needs a Post with isAwardPin, and is turned off only by an award that exists with 0
        // points; for example isAwardPin true with no award gives true, with points 0 gives false.
        val showAward = (data as? Post)?.isAwardPin == true && !(award != null && award.points == 0)

        // showMbtiOnDesc is compared with == true so a null value counts as false; in this branch
        // the header shows the author, otherwise the board name.
        if (feedUiConfig.showMbtiOnDesc == true || data.isBoardDetailScene() || isAiPost) {
            data.author()?.let { user ->
                binding.tvBoardName.bindItemWithLabel(user)
                if (feedUiConfig.showFollowChat && !showAward) {
                    binding.ivFollowChatState.followingShowChat = user.showChatIcon()
                    // && binds tighter than ||, so this is (!isOwnProfile && following) || status
                    // "enemies"; e.g. someone else's profile, following, blockStatus null gives
                    // "enemies", otherwise the raw blockStatus is passed.
                    val showEnemies =
                        if (!feedUiConfig.isOwnProfile && user.isFollowing() || user.blockStatus() == "enemies") "enemies" else user.blockStatus()
                    binding.ivFollowChatState.updateFollowState(user.followStatus().orEmpty(), showEnemies.orEmpty())
                } else {
                    binding.ivFollowChatState.isVisible = false
                }
            } ?: run {
                binding.ivFollowChatState.isVisible = false
                binding.tvBoardName.setText(data.authorUsername())
            }
            // The color follows what tvBoardName itself reports as pro after bindItemWithLabel,
            // not a field of the post.
            if (binding.tvBoardName.isProShown()) {
                binding.tvBoardName.setTextColor(context.getColorCompat(pdb.app.base.R.color.orange_premium))
            } else {
                binding.tvBoardName.setTextColor(context.getColorCompat(pdb.app.base.R.color.gray_02))
            }
        } else {
            // Pro and captain badges are cleared explicitly because the same view may still carry
            // them from an author-mode bind.
            binding.tvBoardName.run {
                setTextColor(context.getColorCompat(pdb.app.base.R.color.gray_02))
                setPro(false)
                setCaptain(false)
                setText(data.boardName())
            }
            binding.ivFollowChatState.isVisible = false
        }

        // Avatar source by case: AI post uses the author cover and hides the quote board;
        // quote-board mode loads the board cover into the quote and the author cover into the main
        // avatar; otherwise headerCover() is used.
        if (isAiPost) {
            binding.quoteBoard.isVisible = false
            glideRequest
                .load(data.author()?.coverUrl())
                .into(binding.ivBoardCover.cover)
        } else if (feedUiConfig.showQuoteBoard) {
            binding.quoteBoard.isVisible = true
            glideRequest.load(data.boardCoverUrl()).into(binding.ivQuoteBoardCover)
            glideRequest.load(data.authorCoverUrl()).into(binding.ivBoardCover.cover)
            binding.tvQuoteBoardName.text = data.boardName()
        } else {
            binding.quoteBoard.isVisible = false
            glideRequest.load(data.headerCover()).into(binding.ivBoardCover.cover)
        }
        // The voice badge needs both the config flag and an author with audio messages; a null
        // author counts as none.
        binding.ivBoardCover.hasVoice = feedUiConfig.showVoiceBadge && data.author()?.hasAudioMessages() == true

        // The subtitle row shows when the quote board is off or when MBTI is forced onto the
        // description.
        if (!feedUiConfig.showQuoteBoard || feedUiConfig.showMbtiOnDesc == true) {
            // The subtitle is rebuilt only when the bound post changes
            val text = if (cachedPromptText != null && lastSourceId == data.id()) {
                cachedPromptText
            } else {
                if (isAiPost) {
                    context.getString(WordingR.string.ai_default_reply_extra)
                } else {
                    SpannedString(
                        PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
                            // The time is kept only when the author's showOnline() is true; a null
                            // author counts as false.
                            val time = data.timePrompt()?.takeIf { data.author()?.showOnline() ?: false }
                            if (time != null) append(time)

                            // An empty relation is treated like a missing one, and the separator
                            // is added only when a time was appended first.
                            val relation = data.relationPrompt()?.takeIf { it.isNotEmpty() }
                            if (relation != null) {
                                if (this.isNotEmpty()) appendSeparator(context)
                                append(relation)
                            }

                            // Fallback used only when there is neither time nor relation, checked
                            // in order: author personalities, then board-detail subtitle (with
                            // pinned label for pinned comments), then username with MBTI prefixed
                            // by the gray PostByAppender label.
                            if (isEmpty()) {
                                if (feedUiConfig.showMbtiOnDesc == true) {
                                    data.author()?.personalities()?.let { append(it) }
                                } else if (data.isBoardDetailScene()) {
                                    if ((data as? Comment)?.isPin() == true) {
                                        // A pinned comment gives subtitle, separator, pinned
                                        // label; with an empty subtitle only the pinned label is
                                        // shown.
                                        if (!data.headerSubtitle().isNullOrEmpty()) {
                                            append(data.headerSubtitle())
                                            appendSeparator(context)
                                        }
                                        append(context.getString(WordingR.string.common_pinned))
                                    } else {
                                        append(data.headerSubtitle())
                                    }
                                } else {
                                    append(data.usernameWithMbti(context, PostByAppender(context)))
                                }
                            }
                        }
                    )
                }
            }

            // Stored after every build so the next bind of the same id can skip the rebuild.
            lastSourceId = data.id()
            cachedPromptText = text

            // The pronoun icon inside tvUsername is hidden on every bind that reaches this row.
            binding.tvUsername.ivPronoun.isVisible = false

            // With no time and no relation the tag shows compatibility, but only for relation
            // level 1; the value is truncated, e.g. 87.9 becomes "87% " before formatting into
            // x_compatible. Otherwise the author's MBTI is shown.
            if (data.timePrompt().isNullOrEmpty() && data.relationPrompt().isNullOrEmpty())
                binding.tvBoardName.showTag(
                    data.author()?.compatibilityRelation()
                        ?.takeIf { it.level == 1 }
                        ?.chemistryValue
                        ?.let {
                            context.getString(
                                WordingR.string.x_compatible,
                                "${it.toDouble().toInt()}% "
                            )
                        }
                )
            else
                binding.tvBoardName.showTag(
                    data.author()?.mbti()
                )

            binding.tvBoardName.setIconDefault(
                data.author()?.genderStatus()?.icon?.picURL,
                glideRequest
            )

            binding.tvUsername.setTextEmptyGone(text)
        } else {
            binding.tvUsername.isVisible = false
        }

        // A deleted post hides its content views and returns early, so audio, images, awards, the
        // referenced card, comment prompt and share icon are not rebound and keep whatever state
        // the layout had.
        if (data.isDeleted()) {
            referReplyView?.isVisible = false
            binding.apply {
                tvFeedTitle.isVisible = false
                tvFeedContent.isVisible = true
                votesView.isVisible = false
                tvTimestamp.isVisible = false
                tvCommentCount.isVisible = false
                ivComment.isVisible = false
                tvQuote.isVisible = false
                layoutPostImages.isVisible = false
            }
            referReplyView?.isVisible = false
            // The background doubles as a marker: it is null only while the normal style is on, so
            // the deleted style is applied once and the else branch below restores the normal
            // style only when it is present.
            if (binding.tvFeedContent.background == null) {
                binding.tvFeedContent.setText(WordingR.string.common_deleted)

                // Wrap width with the end constraint removed lets the deleted pill hug its text
                // instead of stretching across the row.
                binding.tvFeedContent.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                }

                val paddingHorizontal = 8.dpToPx(context)
                val paddingVertical = 6.dpToPx(context)
                binding.tvFeedContent.apply {
                    textSize = 15f
                    setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                    setBackgroundResource(pdb.app.base.R.color.bg_01)
                    clipToRoundedOutlineDp(4)
                    gravity = Gravity.CENTER
                    setTextColor(context.getColorCompat(pdb.app.base.R.color.gray_05))
                    setCompoundDrawablesWithIntrinsicBounds(deleteIcon, null, null, null)
                }
            }
            return
        } else {
            // These values must mirror the normal content style, since any property the deleted
            // style changes has to be undone here or it stays on the next post.
            if (binding.tvFeedContent.background != null) {
                binding.tvFeedContent.run {
                    background = null
                    updateLayoutParams<ConstraintLayout.LayoutParams> {
                        width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    textSize = 16f
                    setPadding(0, 0, 0, 0)
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    gravity = Gravity.TOP or Gravity.START
                    clipToOutline = false
                    setTextColor(context.getColorCompat(pdb.app.base.R.color.gray_02))
                }
            }
        }

        // Only the first audio is bound; an empty or null list passes null to AudioBinder.
        AudioBinder.bind(
            data.audios()
                ?.getOrNull(0),
            binding.postAudioView
        )

        binding.layoutPostImages.bindSource(GroupType.POST, data.id(), data.boardId())
        // Entries that are not PostImage are dropped, and a null list becomes an empty one.
        binding.layoutPostImages.bindImages(data.postImages()?.filterIsInstance<PostImage>() ?: emptyList())

        binding.tvFeedTitle.setTextAndVisibility(data.title())

        // If stateHolder is not an EllipsisCache a fresh cache is made for this bind, so ellipsis
        // state does not outlive it; posts without images use the long strategy, posts with images
        // the short one.
        binding.tvFeedContent.setReadMoreText(data.id(), feedUiConfig.stateHolder as? EllipsisCache ?: EllipsisCache(), data.richContent(),
            if (data.postImages().isNullOrEmpty()) {
                EllipsisCache.getLongStrategy()
            } else {
                EllipsisCache.getShortStrategy()
            }
        )

        binding.awardFlowView.state.value = award
        binding.tvAwardCount.setTextAndVisibility(award?.let { formatCount(it.points, true) })
        // The award icon copies whatever visibility tvAwardCount ends up with after its text is
        // set.
        binding.ivAward.isVisible = binding.tvAwardCount.isVisible

        if (showAward) {
            // Both award views are hidden when showAward is false; the sort view is shown only
            // when the config asks for the award jump.
            ensureAwardViews(feedUiConfig.showAwardJump)
            awardCountView?.isVisible = true
            awardSortView?.isVisible = feedUiConfig.showAwardJump
        } else {
            awardCountView?.isVisible = false
            awardSortView?.isVisible = false
        }

        // When a referenced post is bound into the card, the plain quote text is cleared and
        // quoteBoard is hidden; this must run after the avatar block, which may have just shown
        // quoteBoard.
        val source = data.referFeed()
        if (feedUiConfig.bindReplySource && source != null) {
            binding.tvQuote.setTextAndVisibility("")
            // Inside this apply, an unqualified binding resolves to the ReferReplyView receiver's
            // member when it has one, ahead of this class's field; ensureReferReplyView reaches
            // the outer one through this@PostFeedViewHolder.
            ensureReferReplyView().apply {
                binding.apply {
                    tvQuoteBoardName.setTextAndVisibility(source.boardName())
                    // The board cover and its background follow the board name's visibility, so an
                    // empty board name hides all three.
                    ivQuoteBoardCover.isVisible = tvQuoteBoardName.isVisible
                    bgQuoteBoard.isVisible = tvQuoteBoardName.isVisible
                    tvReferTitle.setTextAndVisibility(source.title())
                    tvReferContent.setTextAndVisibility(source.content())
                    imagesView.bindImages(source.postImages().orEmpty().filterIsInstance<PostImage>())
                    tvUserList.bindUserName(source.author())
                    glideRequest.load(source.authorCoverUrl()).into(ivUserAvatar)
                    glideRequest.load(source.board()?.coverUrl()).into(ivQuoteBoardCover)
                }
                isVisible = true
                // sourceId and referSource are read by the click listeners installed in
                // ensureReferReplyView, which therefore act on the most recently bound source.
                sourceId = data.referFeedId()
                referSource = source
            }
            binding.quoteBoard.isVisible = false
        } else {
            // Without the card, tvQuote gets the referenced content directly, which is null when
            // there is no referenced post.
            binding.tvQuote.setTextAndVisibility(data.referFeed()?.content())
            referReplyView?.isVisible = false
        }

        // Hot replies take priority over the empty-comment prompt; each reply becomes avatar
        // image, HOT badge, then ": " and its text.
        val hotReplies = data.hotReplies()
        if (!hotReplies.isNullOrEmpty()) {
            binding.commentPrompt.isVisible = true
            binding.ivPromptCover.isVisible = false
            binding.tvPromptContent.run {
                alpha = 1f
                setText(SpannedString(PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
                    hotReplies.forEachIndexed { index, value ->
                        val reply = value as PostReply
                        // The avatar image is carried by a span over a single space, which gives
                        // it a character to occupy in the text.
                        append(
                            " ",
                            GlideImageSpan(binding.tvPromptContent, reply.author()?.coverUrl().orEmpty(), 20.dp, 20.dp,
                                ContextCompat.getDrawable(context, pdb.app.base.R.drawable.ic_default_avatar)!!),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        append(" ")
                        append(
                            context.getString(WordingR.string.hot).uppercase(),
                            SummaryReplyView.RoundedBackgroundSpan(
                                context.getColorCompat(pdb.app.base.R.color.orange_04).adjustAlpha(0.1f),
                                context.getColorCompat(pdb.app.base.R.color.orange_04),
                                2.dp,
                                1.dp,
                                8.dpToPxF(context),
                                2.dpF,
                                true
                            ),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        append(" ")
                        // The size/colour span covers both the separator and the reply text
                        val start = length
                        append(": ")
                        append(reply.richContent())
                        // The last argument is minus half the gap between the 20dp avatar and 14sp
                        // text; e.g. 60px and 42px give (60 - 42) / -2 = -9.
                        setSpan(
                            SizeColorSpan(14.sp(context), context.getColorCompat(pdb.app.base.R.color.gray_03),
                                false, (20.dp - 14.sp(context)) / -2 ),
                            start,
                            length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        // A break follows each reply except the last.
                        if (index < hotReplies.size - 1) {
                            append("\n")
                        }
                    }
                }), TextView.BufferType.SPANNABLE)
            }
        } else if (data.commentCount() <= 0 && feedUiConfig.showCommentPrompt) {
            // The empty-state prompt is dimmed and shows the current user's cover as the avatar.
            binding.tvPromptContent.alpha = 0.3f
            binding.ivPromptCover.isVisible = true
            glideRequest.load(UserContext.getCoverUrl()).into(binding.ivPromptCover.cover)
            // Pick a prompt derived from the post id so the same post keeps its prompt
            binding.tvPromptContent.text = emptyFeedCommentPrompt().let { emptyFeedPrompt ->
                emptyFeedPrompt[abs(data.postId().hashCode() and emptyFeedPrompt.hashCode()) % emptyFeedPrompt.size]
            }
            binding.commentPrompt.isVisible = true
        } else {
            binding.commentPrompt.isVisible = false
        }

        // Sharing is offered only with actions enabled and never for AI authors.
        binding.ivShare.isVisible = feedUiConfig.showActions && data.author() !is AIFriendItem

        if (feedUiConfig.showActions) {
            // One ColorStateList tints both the comment icon and count: green when the user has
            // commented, gray otherwise.
            val color = if (data.beenCommentedByMe()) {
                binding.ivComment.setImageResource(R.drawable.ic_commented)
                ColorStateList.valueOf(context.getColorCompat(pdb.app.base.R.color.pbdgreen_04))
            } else {
                binding.ivComment.setImageResource(R.drawable.ic_comment)
                ColorStateList.valueOf(context.getColorCompat(pdb.app.base.R.color.gray_04))
            }

            binding.apply {
                ivComment.isVisible = true
                tvCommentCount.isVisible = true
                votesView.isVisible = true
                ivComment.imageTintList = color
                tvCommentCount.setTextColor(color)
                tvCommentCount.text = formatCount(
                    data.commentCount(),
                    true
                )
                votesView.enableDownVote = feedUiConfig.enableDownVote
                votesView.bindVote(
                    data.voteUpCount(),
                    data.voteDownCount(),
                    if (data.isVoteUp()) VoteType.UP else if (data.isVoteDown()) VoteType.DOWN else VoteType.Unlike,
                    true
                )
                tvTimestamp.isVisible = feedUiConfig.showTimestamp
                // The timestamp text is formatted only when it will be visible.
                if (feedUiConfig.showTimestamp) tvTimestamp.text = DateFormatter.formatTimestamp(context, data.timestamp())
            }
        } else {
            binding.apply {
                votesView.isVisible = false
                tvTimestamp.isVisible = false
                tvCommentCount.isVisible = false
                ivComment.isVisible = false
            }
        }
    }

    /**
     * Returns true for the branches that report the tap as handled; the share and comment-prompt
     * branches act but still fall through to false.
     */
    fun handleItemClick(view: View, position: Int, data: CommunityPost, historyPage: Int = 0): Boolean {
        when (view.id) {
            ProfileR.id.ivBoardCover,
            ProfileR.id.tvBoardName -> {
                val author = data.author()
                // Routing order: AI author opens the AI friend, board-detail or quote-board posts
                // open the author, and anything else opens the board.
                if (author is AIFriendItem) {
                    Router.toAIFriend(author.id)
                } else if (data.isBoardDetailScene() || data.showQuoteBoard() || data.author() is AIFriendItem) {
                    Router.toUser(data.authorUserId())
                } else {
                    Router.toBoard(data.boardId())
                }
                return true
            }
            ProfileR.id.tvUsername -> {
                // Returning false in board-detail scenes leaves the tap to the caller.
                if (data.isBoardDetailScene()) return false
                Router.toUser(data.authorUserId())
                return true
            }
            ProfileR.id.quoteBoard -> {
                Router.toBoard(data.boardId())
                return true
            }
            ProfileR.id.layoutFeedRoot,
            ProfileR.id.tvFeedContent,
            ProfileR.id.tvFeedTitle,
            ProfileR.id.ivCommentMore -> {
                PostFeedHelper.openFeed(data)
                Router.toPost(data.postId(), data.boardId())
                return true
            }
            ProfileR.id.tvCommentCount,
            ProfileR.id.ivComment -> {
                PostFeedHelper.openFeed(data)
                // Unlike the content tap, this passes postId as the third argument as well.
                Router.toPost(data.postId(), data.boardId(), data.postId())
                return true
            }
            ProfileR.id.ivShare -> {
                // The share sheet needs a FragmentActivity; without one a system share intent is
                // sent with the same link.
                val activity = currentActivity() as? FragmentActivity
                if (activity != null) {
                    ShareToSheet.show(activity.supportFragmentManager, "", ShareLinks.buildPostShareLink(data.postId(), data.boardId()))
                } else {
                    ShareLinks.sendShareIntent(context, ShareLinks.buildPostShareLink(data.postId(), data.boardId()))
                }
            }
            ProfileR.id.commentPrompt -> {
                // With no hot replies the comment input sheet opens in place, or the post opens
                // with a true flag when no FragmentActivity is current; with hot replies the post
                // opens directly.
                if (data.hotReplies().let { it == null || it.isEmpty() }) {
                    val boardId = data.boardId()
                    (currentActivity() as? FragmentActivity)?.let { activity ->
                        BlockingCommentInputSheet
                            .newInstance(
                                SendInfo(boardId, data.postId()),
                                true, data.board()?.canPostAudio == true, UserSettingPage.POST)
                            .showSheet(context.getString(WordingR.string.add_a_comment), activity.supportFragmentManager, null)
                    } ?: Router.toPost(data.postId(), data.boardId(), data.postId(), true)
                } else {
                    Router.toPost(data.postId(), data.boardId(), data.postId())
                }
            }
        }
        return false
    }

    fun handleItemLongClick(view: View, position: Int, data: CommunityPost): Boolean {
        val context = view.context
        when (view.id) {
            ProfileR.id.layoutFeedRoot,
            ProfileR.id.tvFeedContent -> {
                // Menu items other than translate copy the text; content uses the plain content()
                // rather than richContent().
                view.applyLongClickForRows(position) { itemId, _ ->
                    if (itemId == R.id.translate_via_google) {
                        openTranslator(context, data.content())
                    } else {
                        view.context.copyText(data.content())
                    }
                }
                return true
            }

            ProfileR.id.tvFeedTitle -> {
                view.applyLongClickForRows(position) { itemId, _ ->
                    if (itemId == R.id.translate_via_google) {
                        // A null title makes both translate and copy do nothing.
                        data.title()?.let { openTranslator(context, it) }
                    } else {
                        data.title()?.let { view.context.copyText(it) }
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Without a FragmentActivity the text is shared instead, with null content turned into an
     * empty string; the sheet itself receives the content under the "content" key, null included.
     */
    private fun openTranslator(context: Context, content: String?) {
        (currentActivity() as? FragmentActivity)?.let { activity ->
            val translatorSheet = TranslatorSheet().apply {
                arguments = Bundle().apply { putString("content", content) }
            }
            translatorSheet.show(activity.supportFragmentManager, "TranslatorSheet")
        } ?: context.shareText(content.orEmpty())
    }

    /**
     * Created and added once: it sits below tvReadMore, aligned to tvFeedContent's edges, and
     * layoutQuoteBoard is re-anchored below it so the board row follows the card.
     */
    private fun ensureReferReplyView(): ReferReplyView {
        if (referReplyView == null) {
            referReplyView = ReferReplyView(context).apply {
                setBackgroundResource(R.color.bg_03)
                clipToRoundedOutlineDp(12)
                id = ProfileR.id.referReplyView
                this@PostFeedViewHolder.binding.root.addView(this, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topToBottom = ProfileR.id.tvReadMore
                    startToStart = ProfileR.id.tvFeedContent
                    endToEnd = ProfileR.id.tvFeedContent
                    topMargin = 8.dp
                })
                this@PostFeedViewHolder.binding.layoutQuoteBoard.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    topToBottom = id
                }
                // Listeners are installed once and read sourceId and referSource at click time, so
                // they follow whatever bindPost last stored.
                setOnClickListener {
                    sourceId?.let { Router.toPost(it) }
                }
                binding.ivUserAvatar.setOnClickListener {
                    (referSource as? CommunityPost)?.author()?.id?.let { Router.toUser(it) }
                }
                binding.tvUserList.setOnClickListener {
                    (referSource as? CommunityPost)?.author()?.id?.let { Router.toUser(it) }
                }
                binding.bgQuoteBoard.setOnClickListener {
                    (referSource as? CommunityPost)?.board()?.let { Router.toBoard(it.id) }
                }
            }
        }
        // Non-null here, since the branch above assigns it whenever it was missing.
        return referReplyView!!
    }
}
