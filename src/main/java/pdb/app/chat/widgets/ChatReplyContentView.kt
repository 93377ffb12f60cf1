/*
 * Shows a compact reply preview: a sender name, a content line and an optional thumbnail. It has
 * three entry points: a quoted chat message, arbitrary title and subtitle text, or a "paper_plane"
 * attachment. The last message or attachment shown is kept in read-only properties for the host.
 * showCancelButton lazily adds a close button; clicking it hides the view, clears both stored
 * items and then calls onCancel.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Message
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.chat.databinding.ViewChatReplyContentBinding
import pdb.app.wording.R as PSR
import unnamed.GlideHolder
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import com.bumptech.glide.RequestBuilder
import unnamed.getColorCompat
import unnamed.hasImageAttachment
import unnamed.setTextAndVisibility
import unnamed.withAlpha

class ChatReplyContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val binding: ViewChatReplyContentBinding

    init {
        // Inflates with attachToRoot true, so the layout's views become children of this
        // RelativeLayout before the binding looks them up.
        LayoutInflater.from(context).inflate(pdb.app.chat.R.layout.view_chat_reply_content, this, true)
        binding = ViewChatReplyContentBinding.bind(this)
        binding.ivImage.clipToRoundedOutlineDp(4)
    }

    var onCancel: (() -> Unit)? = null
    private var cancelButton: PDBImageView? = null

    var message: Message? = null
        private set
    var attachment: Attachment? = null
        private set

    /**
     * The content line uses the foreground color at 60% alpha, while the name uses it at full
     * strength.
     */
    fun applyColors(backgroundColor: Int, foregroundColor: Int) {
        binding.replyLine.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        binding.tvName.setTextColor(foregroundColor)
        binding.tvContent.setTextColor(foregroundColor.withAlpha(0.6f))
    }

    /**
     * A caller-supplied Glide request is reused when given; otherwise a fresh drawable request
     * with the placeholder color is built.
     */
    fun showMessage(
        message: Message,
        request: RequestBuilder<Drawable>? = null,
        inRevealMode: Boolean
    ) {
        isVisible = true
        this.message = message

        binding.tvName.setInRevealMode(inRevealMode)
        binding.tvName.setText(message.user.name)
        // For image messages, the thumbnail loads the first attachment's imageUrl, and the content
        // line shows the camera-icon string instead of the message text.
        if (message.hasImageAttachment()) {
            val request = request ?: GlideHolder.with(this).asDrawable().placeholder(R.color.common_placeholder_color)
            request
                .load(message.attachments.firstOrNull()?.imageUrl)
                .into(binding.ivImage)
            binding.tvContent.text = context.getString(PSR.string.common_camera_icon)
            binding.ivImage.isVisible = true
        } else {
            binding.ivImage.isVisible = false
            binding.tvContent.text = message.text
        }
    }

    /**
     * Name and content views hide themselves when given empty values. The thumbnail is only loaded
     * when replyImageUrl is non-empty; otherwise its drawable is cleared.
     */
    fun showText(
        title: CharSequence?,
        subtitle: CharSequence?,
        replyImageUrl: String? = null,
        request: RequestBuilder<Drawable>? = null,
    ) {
        isVisible = true
        this@ChatReplyContentView.message = this@ChatReplyContentView.message

        binding.tvName.setTextEmptyGone(title)
        binding.tvContent.setTextAndVisibility(subtitle)
        if (!replyImageUrl.isNullOrEmpty()) {
            val request = request ?: GlideHolder.with(this).asDrawable().placeholder(R.color.common_placeholder_color)
            request
                .load(replyImageUrl)
                .into(binding.ivImage)
            binding.ivImage.isVisible = true
        } else {
            binding.ivImage.setImageDrawable(null)
        }
    }

    /**
     * Returns false without changing the view for any other attachment type, so callers can try
     * this first and fall back. The extraData values are read with safe casts, so a missing or
     * wrongly typed key yields null rather than an exception.
     */
    fun showPaperPlane(attachment: Attachment, request: RequestBuilder<Drawable>? = null): Boolean {
        if (attachment.type != "paper_plane") {
            return false
        }
        isVisible = true
        this.attachment = attachment

        val planeImageUrl = attachment.extraData["planeImageUrl"] as? String
        val request = request ?: GlideHolder.with(this).asDrawable().placeholder(R.color.common_placeholder_color)
        request
            .load(planeImageUrl)
            .into(binding.ivImage)

        binding.tvName.setText(attachment.extraData["fromUsername"] as? CharSequence)
        binding.tvContent.text = attachment.extraData["content"] as? CharSequence
        binding.ivImage.isVisible = true

        return true
    }

    /**
     * State is cleared before onCancel runs, so the callback already sees message and attachment
     * as null.
     */
    private fun handleCancelClick(view: View) {
        isVisible = false
        message = null
        attachment = null
        onCancel?.invoke()
    }

    /**
     * The button is created and added only on the first call; later calls just make it visible
     * again.
     */
    fun showCancelButton() {
        if (cancelButton == null) {
            cancelButton = PDBImageView(context).apply {
                imageTintList = ColorStateList.valueOf(context.getColorCompat(R.color.gray_04))
                setImageResource(R.drawable.ic_cancel)
                this@ChatReplyContentView.addView(this, LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        marginEnd = 12.dpToPx(context)
                        topMargin = 6.dpToPx(context)
                        // The button is pinned to the parent's end with a 12dp end margin and a
                        // 6dp top margin. The thumbnail's end margin is widened to 48dp so the two
                        // do not overlap.
                        addRule(ALIGN_PARENT_END)
                })
                binding.ivImage.updateLayoutParams<LayoutParams> {
                    marginEnd = 48.dpToPx(context)
                }
                setOnClickListener {
                    this@ChatReplyContentView.handleCancelClick(it)
                }
            }
        }
        cancelButton?.isVisible = true
    }
}
