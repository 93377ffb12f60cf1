/*
 * Lays out one chat message row as a RelativeLayout: a vertical content bubble, a 40dp avatar
 * pinned to the bubble's bottom, and extra views that are created only the first time they have
 * something to show. These extra views are message text, username header, reply preview, reaction
 * chips, a small user avatar, a spinner and an error icon. Changing isLTR moves every
 * side-dependent rule and margin through updateLayoutDirection and recolors the reply preview.
 * Views not yet created take the current side when they are built. Bind methods hide their view on
 * null or empty input instead of removing it, so one container can be rebound to another message.
 * Double taps are caught before normal touch dispatch and forwarded to onDoubleTab.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.isVisible
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import io.getstream.chat.android.models.User
import kotlinx.coroutines.flow.update
import pdb.app.base.ui.AvatarImageView
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.FlowLayoutX
import pdb.app.base.wigets.LoadingView
import pdb.app.base.wigets.PBDTextView
import pdb.app.chat.R
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR
import pdb.app.im.api.models.GroupRole
import unnamed.ColoredText
import unnamed.ReactionSet
import unnamed.GlideHolder
import unnamed.ReactionOption
import com.bumptech.glide.RequestBuilder
import unnamed.bindItems
import unnamed.clipToCircle
import unnamed.dpToFloat
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.setTextAndVisibility
import kotlin.math.max

class MessageItemContainer @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : RelativeLayout(context, attributeSet, style) {
    val chatAvatarView = ChatAvatarView(context)
    /**
     * Defaults to true (bubble at the start side). The setter only reacts to a real change. A
     * false value is treated as the current user's own message, which is why the reply colors get
     * !field.
     */
    var isLTR = true
        set(value) {
            if (field != value) {
                field = value
                updateLayoutDirection(value)
                // Only the reply preview is recolored here. Message text color is set in
                // setMessageText, so call it again after a change to update the text.
                updateReplyColors(!field)
            }
        }
    /**
     * The optional views below stay null until a bind call first needs them, so every use goes
     * through ?. or comes after a creation check.
     */
    private var messageTextView: PBDTextView? = null
    private var userAvatarView: AvatarImageView? = null
    /**
     * The id is the anchor for the BELOW and ALIGN_BOTTOM rules of the text, reactions, avatars,
     * spinner and error icon. Changing it breaks all of those rules.
     */
    val contentLayout: ContentLayout = ContentLayout(context).apply {
        this.id = R.id.chatMsgContentLayout
        orientation = LinearLayout.VERTICAL
    }
    private var errorView: View? = null
    private var loadingView: LoadingView? = null
    private var replyContentView: ChatReplyContentView? = null
    private var reactionsLayout: FlowLayoutX? = null
    /**
     * Called from the gesture detector on every detected double tap. A null value means double
     * taps are ignored.
     */
    var onDoubleTab: (() -> Unit)? = null
    fun setContentBackground(drawable: Drawable?) {
        contentLayout.background = drawable
    }


    /**
     * Reassigns layout params on the bubble, the reactions and the text so they relayout on the
     * chosen side. The avatar, username, spinner and error views are not moved here. The reactions
     * branch repeats the rules from setReactions, so keep the two in step.
     */
    fun updateLayoutDirection(isLTR: Boolean) {
        val contentLP = contentLayout.layoutParams as LayoutParams
        updateLayoutDirectionParams(contentLP, isLTR)
        contentLayout.layoutParams = contentLP
        reactionsLayout?.let {
            val reactionLP = it.layoutParams as LayoutParams
            if (isLTR) {
                reactionLP.addRule(BELOW, R.id.chatMsgContentLayout)
                reactionLP.addRule(ALIGN_PARENT_START)
                reactionLP.removeRule(ALIGN_PARENT_END)
                // On a 1080px-wide screen getManLenSpace gives 1080*0.352 = 380.16, truncated to
                // 380px of empty space on the far side.
                reactionLP.marginEnd = getManLenSpace()
                reactionLP.marginStart = 56.dpToPx(context)
            } else {
                reactionLP.addRule(BELOW, R.id.chatMsgContentLayout)
                reactionLP.addRule(ALIGN_PARENT_END)
                reactionLP.removeRule(ALIGN_PARENT_START)
                reactionLP.marginEnd = 12.dpToPx(context)
                reactionLP.marginStart = getManLenSpace()
            }
            it.layoutParams = reactionLP
        }
        messageTextView?.let {
            val textLP = it.layoutParams as LayoutParams
            updateLayoutDirectionParams(textLP, isLTR)
            it.layoutParams = textLP
        }
    }

    /**
     * Sets one alignment rule and removes the opposite one, so repeated calls never leave both
     * ALIGN_PARENT_START and ALIGN_PARENT_END set. Worked example at density 3 on a 1080px screen:
     * start side gives marginStart 168 and marginEnd max(380-132, 36) = 248. End side gives
     * marginStart 380 and marginEnd 36.
     */
    fun updateLayoutDirectionParams(lp: LayoutParams, isLTR: Boolean) {
        if (isLTR) {
            lp.addRule(ALIGN_PARENT_START)
            lp.removeRule(ALIGN_PARENT_END)
        } else {
            lp.removeRule(ALIGN_PARENT_START)
            lp.addRule(ALIGN_PARENT_END)
        }
        val leftSpace = 56.dpToPx(context)
        val rightSpace =getManLenSpace()
        if (isLTR) {
            lp.marginStart = leftSpace
            // The 44dp taken off lets start-side bubbles grow wider than end-side ones. The 12dp
            // floor keeps a gap on narrow screens.
            lp.marginEnd = max(rightSpace - 44.dpToPx(), 12.dpToPx())
        } else {
            lp.marginStart = rightSpace
            lp.marginEnd = 12.dpToPx()
        }
    }

    /**
     * The same color is passed for both arguments. This does nothing until a reply view exists, so
     * both reply bind methods call it again right after creating the view.
     */
    fun updateReplyColors(isMe: Boolean) {
        if (isMe) {
            replyContentView?.applyColors(
                getColorCompat(context, BaseR.color.solid_white_98),
                getColorCompat(context, BaseR.color.solid_white_98),
            )
        } else {
            replyContentView?.applyColors(
                getColorCompat(context, BaseR.color.gray_02),
                getColorCompat(context, BaseR.color.gray_02),
            )
        }
    }

    init {
        // Children are not clipped, so views given negative margins (reactions, the small avatar,
        // spinner and error icon) can draw past the bubble and row bounds.
        clipToOutline = false
        clipChildren = false
        // Built with the default isLTR; later changes go through the setter. The 8dp bottom margin
        // is the gap under the bubble.
        var lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            updateLayoutDirectionParams(this, isLTR)
            bottomMargin = 8.dpToPx(context)
        }
        // A copy of lp is attached, because lp is reassigned below for the avatar.
        addView(contentLayout, LayoutParams(lp))
        chatAvatarView.id = R.id.chatMsgAvatarView
        chatAvatarView.adjustViewBounds = true
        chatAvatarView.scaleType = ImageView.ScaleType.CENTER_CROP
        chatAvatarView.foreground = ContextCompat.getDrawable(context, BaseR.drawable.border_cirder)
        chatAvatarView.clipToCircle()
        // The 12dp start margin plus the 40dp size leaves a 4dp gap before a start-side bubble's
        // 56dp margin. These params are not touched by updateLayoutDirection.
        lp = LayoutParams(40.dpToPx(), 40.dpToPx()).apply {
            addRule(ALIGN_BOTTOM, R.id.chatMsgContentLayout)
            setMarginStart(12.dpToPx())
        }
        addView(chatAvatarView, lp)
    }

    // 气泡另一侧留出的空白宽度
    private fun getManLenSpace() = (context.resources.displayMetrics.widthPixels * 0.352f).toInt()

    // 气泡可用最大宽度
    private fun getMaxLen():Int{
        // 0.648 is the complement of 0.352 in getManLenSpace, so the usable width and the far-side
        // gap add up to the full screen width.
        val available = context.resources.displayMetrics.widthPixels * 0.648f
        return available.toInt()
    }

    /**
     * Declared after the init block, so it is initialized after init runs; init must not use it.
     */
    private var gestureDetector =
        GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                onDoubleTab?.invoke()
                return true
            }
        })

    /**
     * Every event goes to the detector first and its result is ignored, so children still get
     * normal dispatch even when a double tap fires the callback.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            gestureDetector.onTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Null hides an existing reaction row. An empty list creates nothing and only hides a row that
     * already exists.
     */
    fun setReactions(reactions: List<ReactionOption>?) {
        val needNewLayout = reactions?.isNotEmpty() == true && reactionsLayout == null
        if (needNewLayout) {
            reactionsLayout = FlowLayoutX(context).also {
                it.setItemSpacing(2.dpToPx(it.context))
                it.setLineSpacing(2.dpToPx(it.context))
                it.clipChildren = false
                it.clipToPadding = false
                val reactionLP = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                if (isLTR) {
                    reactionLP.addRule(BELOW, R.id.chatMsgContentLayout)
                    reactionLP.addRule(ALIGN_PARENT_START)
                    reactionLP.removeRule(ALIGN_PARENT_END)
                    reactionLP.marginEnd = getManLenSpace()
                    reactionLP.marginStart = 56.dpToPx(it.context)
                } else {
                    reactionLP.addRule(BELOW, R.id.chatMsgContentLayout)
                    reactionLP.addRule(ALIGN_PARENT_END)
                    reactionLP.removeRule(ALIGN_PARENT_START)
                    reactionLP.marginEnd = 12.dpToPx(it.context)
                    reactionLP.marginStart = getManLenSpace()
                }
                // The bottom margin is set only here; later changes mutate these same params, so
                // it is kept.
                reactionLP.bottomMargin = 8.dpToPx(it.context)
                addView(it, reactionLP)
            }
        }
        if (reactions == null) {
            reactionsLayout?.isVisible = false
            return
        }
        reactionsLayout?.let { fli ->
            fli.isVisible = true
            // Each reaction gets its own ReactionItemView with a group background and is bound as
            // a single-element ReactionSet.
            bindItems(fli, reactions, {
                ReactionItemView(fli.context).also {
                    it.setBackgroundResource(R.drawable.bg_reaction_group)
                    fli.addView(it)
                }
            }, { view, reaction ->
                view as ReactionItemView
                view.bindReactions(ReactionSet(listOf(reaction)), null)
            })
            fli.isVisible = reactions.isNotEmpty() == true
            // The overlap with the bubble depends on whether the small user avatar is visible, so
            // showUserAvatar should run before setReactions for this value to be right: -2dp if
            // visible, else -6dp.
            val topMargin = if (userAvatarView?.isVisible == true) {
                (-2).dpToPx(fli.context)
            } else {
                (-6).dpToPx(fli.context)
            }
            // Params are reassigned only when the margin really changes, to avoid extra layout
            // passes on rebinding.
            if (topMargin != (fli.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) {
                (fli.layoutParams as LayoutParams).also {
                    it.topMargin = topMargin
                    fli.layoutParams = it
                }
            }
        }
    }

    /**
     * Null hides the small avatar. Otherwise it is created once, shown, and loaded with the given
     * Glide request or a default one with a circular placeholder.
     */
    fun showUserAvatar(user: User?, glideRequest: RequestBuilder<Drawable>?) {
        if (user != null) {
            if (userAvatarView == null) {
                userAvatarView = AvatarImageView(context).also {
                    val len = 12.dpToPx(it.context)
                    // The high translationZ draws the avatar above the bubble and text it
                    // overlaps.
                    it.translationZ = 100.dpToFloat()
                    it.clipToCircle()
                    val lp = LayoutParams(len, len).apply {
                        addRule(ALIGN_PARENT_END)
                        addRule(BELOW, R.id.chatMsgContentLayout)
                        marginEnd = 6.dpToPx(it.context)
                        // BELOW puts the top under the bubble's bottom margin; -16dp pulls it back
                        // up so it sits over the bubble's bottom-end corner.
                        topMargin = (-16).dpToPx(it.context)
                    }
                    addView(it, lp)
                }
            }
        }

        if (user == null) {
            userAvatarView?.isVisible = false
            return
        }
        userAvatarView?.isVisible = true
        val glideRequest = glideRequest
            ?: GlideHolder.with(this).asDrawable().placeholder(BaseR.drawable.bg_placeholder_circle)
        glideRequest.load(user.image).into(userAvatarView!!)
    }

    /**
     * Builds the shared reply view on first use and inserts it at index 0 of contentLayout, so it
     * sits above the content added by setContent.
     */
    fun bindReplyAttachment(attachment: Attachment?, glideRequest: RequestBuilder<Drawable>?): Boolean {
        if (attachment != null && replyContentView == null) {
            replyContentView = ChatReplyContentView(context).also {
                val paddingY = 8.dpToPx(it.context)
                val paddingBottom = 8.dpToPx(it.context)
                it.setPadding(it.paddingLeft, paddingY, it.paddingRight, paddingBottom)
                contentLayout.addView(
                    it, 0, LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    )
                )
            }
            updateReplyColors(!isLTR)
        }
        if (attachment == null) {
            return false
        }
        // Visibility and the return value both come from the Boolean returned by showPaperPlane.
        replyContentView!!.isVisible = replyContentView!!.showPaperPlane(attachment, glideRequest)
        return replyContentView!!.isVisible
    }

    /**
     * Reports whatever visibility the last reply bind left on the shared reply view. It is false
     * if no reply view was ever created.
     */
    fun getHasReferContent() = replyContentView?.isVisible == true

    /**
     * Shares replyContentView and its creation code with bindReplyAttachment, so whichever runs
     * first builds it. Null hides it and returns false.
     */
    fun bindReplyMessage(replyTo: Message?, glideRequest: RequestBuilder<Drawable>? = null, blurName:Boolean = false): Boolean {
        if (replyTo != null && replyContentView == null) {
            replyContentView = ChatReplyContentView(context).also {
                val paddingY = 8.dpToPx(it.context)
                val paddingBottom = 8.dpToPx(it.context)
                it.setPadding(it.paddingLeft, paddingY, it.paddingRight, paddingBottom)
                contentLayout.addView(
                    it, 0, LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    )
                )
            }
            updateReplyColors(!isLTR)
        }
        replyContentView?.isVisible = replyTo != null
        if (replyTo == null) {
            return false
        }
        replyContentView?.showMessage(replyTo, glideRequest,blurName)
        // Reads visibility after showMessage, so it reports the final state whatever showMessage
        // did to it.
        return replyContentView?.isVisible == true
    }

    /**
     * Null or empty text hides the view and returns it as is, which may be null if no text was
     * ever set.
     */
    fun setMessageText(text: CharSequence?): PBDTextView? {
        if (text.isNullOrEmpty()) {
            messageTextView?.visibility = View.GONE
            return messageTextView
        }
        if (messageTextView == null) {
            messageTextView = PBDTextView(context).also {
                userAvatarView?.bringToFront()
                it.id = R.id.chat_massage_item_text
                val paddingY = 8.dpToPx(it.context)
                val paddingX = 12.dpToPx(it.context)
                it.setPadding(paddingX, paddingY, paddingX, paddingY)
                it.textSize = 16f
                // The text view is a child of this container, not of contentLayout. It uses the
                // bubble's side rules and is aligned to the bubble's bottom, so it overlays the
                // lower part of the bubble.
                val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                lp.addRule(ALIGN_BOTTOM, R.id.chatMsgContentLayout)
                updateLayoutDirectionParams(lp, isLTR)
                addView(it, lp)
            }
        }
        messageTextView!!.setTextAndVisibility(text)
        // The end side (own messages) uses white text, the start side uses gray. This matches
        // updateReplyColors.
        val textColor = if (!isLTR) {
            getColorCompat(messageTextView!!.context, BaseR.color.solid_white_98)
        } else {
            getColorCompat(messageTextView!!.context, BaseR.color.gray_02)
        }
        messageTextView!!.setTextColor(textColor)
        return messageTextView
    }

    private var userNameView: UsernameView? = null
    /**
     * Empty username hides the header. On first use it is created, aligned to the bubble start,
     * and the bubble gets a BELOW rule so it drops under the header.
     */
    fun setUsername(
        msgId: String,
        username: CharSequence?,
        email: String? = null,
        tag: String? = null,
        role: String? = null,
    ) {
        if (username.isNullOrEmpty()) {
            userNameView?.visibility = View.GONE
            return
        }
        if (userNameView == null) {
            userNameView = UsernameView(context).also {
                it.id = pdb.app.repo.R.id.tvUsername
                this.userNameView = it
                val paddingTop = 2.dpToPx()
                it.setPadding(12.dpToPx(), it.paddingTop, it.paddingRight, paddingTop)
                // MATCH_PARENT width, with the start aligned to the bubble.
                val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                lp.addRule(ALIGN_START, R.id.chatMsgContentLayout)
                addView(it, lp)
                val contentLp = contentLayout.layoutParams as LayoutParams
                contentLp.addRule(BELOW, it.id)
                contentLayout.layoutParams = contentLp
            }
        }
        // update replaces the state atomically. The badge list is built in a fixed order: email in
        // orange, tag in bubble color, then a role badge. Only Admin (with a green background) and
        // Mod (green text) get a role badge; any other role adds none.
        userNameView!!.stateFlow.update { state ->
            state.copy(msgId, username.toString(), buildList {
                if (email != null) {
                    add(
                        ColoredText(
                            email,
                            Color(getColorCompat(context, BaseR.color.orange_03))
                        )
                    )
                }

                if (tag != null) {
                    add(
                        ColoredText(
                            tag,
                            Color(getColorCompat(context, BaseR.color.bubble))
                        )
                    )
                }
                when (role) {
                    GroupRole.Admin.role -> {
                        add(
                            ColoredText(
                                text = context.getString(WordingR.string.admin),
                                textColor = Color(getColorCompat(context, BaseR.color.content_bg)),
                                backgroundColor = Color(getColorCompat(context, BaseR.color.pbdgreen_04))
                            )
                        )
                    }

                    GroupRole.Mod.role -> {
                        add(
                            ColoredText(
                                text = context.getString(WordingR.string.chat_group_mod_role),
                                textColor = Color(getColorCompat(context, BaseR.color.pbdgreen_04))
                            )
                        )
                    }
                }
            })
        }
    }

    /**
     * The spinner and error icon share the same spot: end-aligned on the bubble's bottom, 4dp
     * lower, 8dp from the end. Each branch hides the other one so at most one is visible.
     */
    fun setSyncStatus(syncStatus: SyncStatus) {
        when (syncStatus) {
            SyncStatus.IN_PROGRESS, SyncStatus.AWAITING_ATTACHMENTS -> {
                errorView?.isVisible = false
                if (loadingView == null) {
                    loadingView = LoadingView(context).also {
                        it.setSize(12.dpToPx(it.context))
                        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        lp.addRule(ALIGN_PARENT_END)
                        lp.addRule(ALIGN_BOTTOM, R.id.chatMsgContentLayout)
                        lp.bottomMargin = (-4).dpToPx(it.context)
                        lp.marginEnd = 8.dpToPx(it.context)
                        addView(it, lp)
                    }
                }
                loadingView!!.isVisible = true
            }

            SyncStatus.FAILED_PERMANENTLY -> {
                loadingView?.isVisible = false
                if (errorView == null) {
                    errorView = PDBImageView(context).also {
                        it.setImageResource(BaseR.drawable.ic_chat_error)
                        val len = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        len.addRule(ALIGN_PARENT_END)
                        len.addRule(ALIGN_BOTTOM, R.id.chatMsgContentLayout)
                        len.bottomMargin = (-4).dpToPx(it.context)
                        len.marginEnd = 8.dpToPx(it.context)
                        addView(it, len)
                    }
                }
                errorView?.isVisible = true
            }

            else -> {
                loadingView?.isVisible = false
                errorView?.isVisible = false
            }
        }
    }

    /**
     * Appends at the end of the bubble, after a reply preview at index 0. Repeated calls keep
     * adding views.
     */
    fun setContent(view: View) {
        contentLayout.addView(view)
    }

    /**
     * A plain vertical LinearLayout with no extra behavior, giving the bubble its own type.
     */
    class ContentLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        style: Int = -1
    ) : LinearLayout(context, attributeSet, style)
}
