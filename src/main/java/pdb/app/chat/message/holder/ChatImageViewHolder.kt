/*
 * Binds a remote image message inside a MessageItemContainer. After the base binding it picks an
 * image attachment, sizes the content to the image's aspect ratio, rounds the corners, shows or
 * hides a GIPHY attribution badge, loads the image and finally lays out an optional caption over
 * it. IRL messages get an Attachment built from their image url instead of a real one. Sizing must
 * run before the corner step, because the avatar radius is read from the width that sizing has
 * just written.
 */
package pdb.app.chat.message.holder

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ShapeAppearanceModel

import io.getstream.chat.android.models.Attachment

import pdb.app.base.R as BaseR
import pdb.app.base.ui.PDBImageView
import pdb.app.chat.R
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.MessageItemContainer

import unnamed.MessageComponents
import unnamed.customMessageType
import unnamed.dp
import unnamed.dpF
import unnamed.dpToPx
import unnamed.getEmojiSize
import unnamed.getIrlText
import unnamed.getOriginalHeight
import unnamed.getOriginalWidth
import unnamed.getThumbOrUpload
import unnamed.irlEmoji
import unnamed.irlImageUrl
import unnamed.irlSource
import unnamed.isGiphy
import unnamed.isImageAttachment
import unnamed.isIrlAvatar
import unnamed.isPaperPlane
import unnamed.isReply

/**
 * The ShapeableImageView is wrapped in a new MessageItemContainer, which is handed to
 * BaseMessageViewHolder as its container.
 */
class ChatImageViewHolder(
    private val imageView: ShapeableImageView,
    private val adapter: ChatMassageAdapter
) : BaseMessageViewHolder(
    container = MessageItemContainer(imageView.context).apply {
        setContent(imageView)
    },
    adapter = adapter
) {

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        data as MessageComponents.MessageData
        // isIrl selects the circular avatar case; irlMessage decides whether the image comes from
        // a real attachment at all.
        val isIrl = data.message.isIrlAvatar
        val irlMessage = data.message.customMessageType == "irlMessage"
        // Ordinary messages use their first image attachment, which may be null; IRL avatars get a
        // 120dp square size; other IRL messages get 9 by 16, which only matters as the ratio
        // 0.5625 and so lands in the tall branch of resizeForRatio.
        val imageAttachment = if (!irlMessage) {
            data.message.attachments.firstOrNull { it.isImageAttachment }
        } else if (isIrl) {
            val imageUrl = data.message.irlImageUrl
            Attachment(
                imageUrl = imageUrl,
                originalWidth = 120.dp,
                originalHeight = 120.dp
            )
        } else {
            val imageUrl = data.message.irlImageUrl
            Attachment(
                imageUrl = imageUrl,
                originalWidth = 9,
                originalHeight = 16
            )
        }

        // A null attachment or size falls back to 1 by 1, which is ratio 1, so the content is
        // still sized as a min by min square.
        val width = imageAttachment?.getOriginalWidth() ?: 1
        val height = imageAttachment?.getOriginalHeight() ?: 1
        resizeForRatio(width, height)

        imageAttachment?.let {
            // The avatar radius is half the width just set by resizeForRatio; avatars are sized
            // square, so this draws a circle.
            if (isIrl) {
                setCornerRadii(
                    imageView,
                    imageView.layoutParams.width / 2f
                )
            } else {
                // Corners facing neighbouring bubbles get 4dp and free corners 18dp; the arguments
                // are in leftTop, leftBottom, rightTop, rightBottom order, not clockwise.
                val bigRadius = 18.dpToPx(itemContext).toFloat()
                val smallRadius = 4.dpToPx(itemContext).toFloat()
                // Replies and paper-plane images keep both top corners square, and the bottom
                // corners swap between 18dp and 4dp depending on isMine.
                if (data.message.isReply() || data.message.attachments.any { it.isPaperPlane }) {
                    if (data.isMine) {
                        setCornerRadii(imageView, 0f, bigRadius, 0f, smallRadius)
                    } else {
                        setCornerRadii(imageView, 0f, smallRadius, 0f, bigRadius)
                    }
                } else {
                    // Own messages get a small right bottom corner, and a small right top corner
                    // unless the image starts its group; other messages mirror this on the left.
                    if (data.isMine) {
                        setCornerRadii(
                            imageView,
                            bigRadius,
                            bigRadius,
                            if (data.isFirstInGroup) bigRadius else smallRadius,
                            smallRadius
                        )
                    } else {
                        setCornerRadii(
                            imageView,
                            if (data.isFirstInGroup) bigRadius else smallRadius,
                            smallRadius,
                            bigRadius,
                            bigRadius
                        )
                    }
                }
            }

            // The badge is cached in giphyBadge, so repeated binds of this recycled holder add it
            // to messageContainer only once; binds without a GIF hide it rather than remove it.
            if (imageAttachment.isGiphy()) {
                var badge = giphyBadge
                if (badge == null) {
                    // Attribution badge, added once at the bottom end of the image
                    badge = PDBImageView(itemContext)
                    badge.setImageResource(BaseR.drawable.img_power_by_giphy)
                    giphyBadge = badge
                    messageContainer.addView(
                        badge,
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            marginEnd = 6.dp
                            bottomMargin = 8.dp
                            addRule(RelativeLayout.ALIGN_BOTTOM, R.id.chatMsgContentLayout)
                            addRule(RelativeLayout.ALIGN_END, R.id.chatMsgContentLayout)
                        }
                    )
                }
                badge.visibility = View.VISIBLE
            } else {
                giphyBadge?.visibility = View.GONE
            }
            // Reached only when there is an attachment; the url from getThumbOrUpload is loaded
            // through the adapter's placeholderRequest.
            adapter.placeholderRequest.load(imageAttachment.getThumbOrUpload()).into(imageView)
        }

        // setMessageText may return null, and then the caption layout is left alone; otherwise
        // offset and padding are written on every bind, so a recycled holder does not keep the
        // previous row's values.
        val msgTextView = messageContainer.setMessageText(data.message.getIrlText())
        if (msgTextView != null) {
            val contentLayout = messageContainer.contentLayout
            if (msgTextView.isVisible) {
                // A visible caption shifts the image 16dp, to the left for own messages and to the
                // right for others.
                contentLayout.translationX = if (data.isMine) (-16).dpF else 16.dpF
            } else {
                contentLayout.translationX = 0f
            }
            val pl = contentLayout.paddingLeft
            val pt = contentLayout.paddingTop
            val pr = contentLayout.paddingRight
            // 18dp of bottom padding leaves room under the image for the caption; the other sides
            // keep their current padding.
            val pb = if (msgTextView.isVisible) 18.dp else 0
            contentLayout.setPadding(pl, pt, pr, pb)
            if (msgTextView.isVisible) {
                // Vote IRL messages show the emoji at getEmojiSize(1) with no bubble, or 16sp text
                // when irlEmoji is empty; other captions get a bubble background from
                // recycleHelper.
                val isVote = data.message.irlSource == "vote"
                if (!isVote) {
                    msgTextView.background =
                        adapter.recycleHelper.createBackground(itemContext, !data.isMine, true)
                    msgTextView.textSize = 16f
                } else {
                    val emoji = data.message.irlEmoji
                    msgTextView.textSize = if (emoji.isNullOrEmpty()) 16f else getEmojiSize(1)
                    msgTextView.background = null
                }
            }
        }
    }

    // Created by the GIPHY branch of bind; null until the first GIF is bound to this holder.
    private var giphyBadge: PDBImageView? = null
    // Bounds come from the screen width: max is 60% of it and min is two thirds of max. On a
    // 1080px screen max is 648 and min is 432, so ratio 0.75 gives 432x576, 1.25 gives 540x432,
    // 0.5 gives 432x648, and 2 matches no branch and stays 648x432. Zero by zero is NaN and gives
    // 432x432; a zero height with a nonzero width gives infinity and also stays 648x432.
    private fun resizeForRatio(imageWidth: Int, imageHeight: Int) {
        val ratio = imageWidth.toFloat() / imageHeight.toFloat()
        val resources = itemContext.resources
        val max = ((resources.displayMetrics.widthPixels * 0.6)).toInt()
        val min = max * 2 / 3
        var newWidth = max
        var newHeight = min

        when {
            // 2/3 <= ratio <= 1: width = min, height = width / ratio
            ratio in 2 / 3f..1f -> {
                newWidth = min
                newHeight = (min / ratio).toInt()
            }

            // 1 <= ratio <= 3/2: height = min, width = height * ratio
            ratio in 1f..3f / 2f -> {
                newWidth = (newHeight * ratio).toInt()
            }

            // ratio < 2/3: width = min, height = max
            ratio < 2f / 3f -> {
                newWidth = min
                newHeight = max
            }

            // Undefined ratio: square of min; wider than 3/2 keeps max x min
            ratio.isNaN() -> {
                newWidth = min
            }

        }
        // set chat row size
        messageContainer.contentLayout.updateLayoutParams {
            width = newWidth
        }
        //  set chat image size
        updateContentImageWidthHeight(newWidth, newHeight)
    }

    private fun updateContentImageWidthHeight(newWidth: Int, newHeight: Int) {
        imageView.updateLayoutParams {
            width = newWidth
            height = newHeight
        }
    }

    // True when every corner already has the given absolute size
    fun ShapeAppearanceModel.hasCornerRadii(
        leftTop: Float,
        leftBottom: Float,
        rightTop: Float,
        rightBottom: Float
    ): Boolean {
        // Each corner size must be an AbsoluteCornerSize or the cast throws; the sizes are
        // compared with exact float equality.
        return (topLeftCornerSize as AbsoluteCornerSize).cornerSize == leftTop &&
            (topRightCornerSize as AbsoluteCornerSize).cornerSize == rightTop &&
            (bottomLeftCornerSize as AbsoluteCornerSize).cornerSize == leftBottom &&
            (bottomRightCornerSize as AbsoluteCornerSize).cornerSize == rightBottom
    }

    fun setCornerRadii(
        view: ShapeableImageView,
        leftTop: Float,
        leftBottom: Float = leftTop,
        rightTop: Float = leftTop,
        rightBottom: Float = leftTop
    ) {
        // Omitted corners default to leftTop, so one radius rounds all four; an unchanged shape is
        // skipped rather than assigned again on every bind.
        if (view.shapeAppearanceModel.hasCornerRadii(leftTop, leftBottom, rightTop, rightBottom)) {
            return
        }
        view.shapeAppearanceModel = view.shapeAppearanceModel.toBuilder()
            .setTopLeftCornerSize(leftTop)
            .setTopRightCornerSize(rightTop)
            .setBottomLeftCornerSize(leftBottom)
            .setBottomRightCornerSize(rightBottom)
            .build()
    }
}
