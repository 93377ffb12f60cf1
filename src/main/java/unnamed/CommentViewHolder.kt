/*
 * Binds one comment row held in an ItemCommentBinding and turns taps on that row into navigation
 * or a menu action. The init block styles the child views once, and bind is then called with each
 * Comment to fill in text, images and votes and to show or hide views. onClick and onLongClick
 * take the same Comment and choose what to do from the id of the view that was tapped. All methods
 * share the binding and the context taken from its root view.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.bumptech.glide.RequestBuilder
import androidx.fragment.app.FragmentActivity
import lab.dooze.translator.TranslatorSheet
import pdb.app.base.router.Router
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.ItemCommentBinding
import pdb.app.wording.R.string

class CommentViewHolder(
    private val binding: ItemCommentBinding,
) {
    val context: Context = binding.root.context

    init {
        binding.ivProfileCover.clipToRoundedOutlineDp(-1)
        binding.ivUserCover.avatarSize = 12
        binding.tvDeleted.clipToRoundedOutlineDp(4)
        binding.bgProfile.clipToRoundedOutlineDp(4)
        binding.tvCommentContent.parentBg = binding.root.background
    }

    fun bind(
        data: Comment,
        glideRequest: RequestBuilder<Drawable>,
        isShowCommentAction: Boolean,
        isShowVote: Boolean = true,
        isSpannable: Boolean,
        cache: EllipsisCache? = null
    ) {
        // When alignMarginDP returns null the layout params are left alone, so a margin set by an
        // earlier bind stays in place.
        data.alignMarginDP()?.let {
            val params = binding.contentAlignLine.layoutParams as ConstraintLayout.LayoutParams
            // The value is turned into an Int and then into pixels for this context's density, and
            // the params are set again so that the view picks up the change.
            params.marginStart = it.toInt().dpToPx(context)
            binding.contentAlignLine.layoutParams = params
        }

        val author = data.author()
        // The voice marker needs a non-null author that reports audio messages, so a missing
        // author counts as no voice.
        binding.ivUserCover.hasVoice =
            author != null && author.hasAudioMessages()
        // The one request builder is reused for all three images, and each load call starts its
        // own request for its own target view.
        glideRequest.load(data.authorCoverUrl()).into(binding.ivUserCover.cover)
        glideRequest.load(data.profileCoverUrl()).into(binding.ivProfileCover)
        glideRequest.load(data.profileCatUrl()).into(binding.ivProfileCatIcon)

        // A deleted comment shows only the deleted label in place of its content, and its vote
        // labels are hidden further down.
        if (data.isDeleted()) {
            binding.tvDeleted.visible()
            binding.tvCommentContent.gone()
        } else {
            binding.tvDeleted.gone()
            binding.tvCommentContent.visible()
            // The read-more text is keyed by the comment id. With no cache passed in, each bind
            // gets a new EllipsisCache, so nothing is kept from one bind to the next.
            if (isSpannable) {
                binding.tvCommentContent.setReadMoreText(
                    data.id(),
                    cache ?: EllipsisCache(),
                    data.richContent(),
                    EllipsisCache.getLongStrategy()
                )
            } else {
                binding.tvCommentContent.text = data.richContent()
            }
        }
        binding.tvUsername.bindUserName(data.author())
        // The user extra line is hidden on every bind.
        binding.tvUserExtra.gone()
        binding.tvProfileName.text = data.profileName()
        binding.tvProfileSubCat.text = data.profileSubCatName()
        binding.tvCommentCount.text = ColorUtils2.format(data.commentCount(), true)
        binding.tvTimestamp.text =
            DateFormatter.formatTimestamp(
                context,
                data.timestamp()
            )
        // The comment count and its icon are always shown or hidden together.
        binding.tvCommentCount.isVisible = isShowCommentAction
        binding.ivComment.isVisible = isShowCommentAction

        val votes = data.voteLabels()
        // Labels appear only when there is at least one label and the comment is not deleted.
        if (votes.isNullOrEmpty() || data.isDeleted()) {
            binding.votesLabel.gone()
        } else {
            binding.votesLabel.updateLabels(votes)
            binding.votesLabel.visible()
        }

        // Turning votes off hides the timestamp as well as the vote view.
        if (isShowVote) {
            binding.tvTimestamp.visible()
            binding.votesView.visible()
            // A null isEdited counts as not edited. The timestamp text was set just above, so the
            // suffix is added to fresh text and does not pile up when the row is bound again.
            if (data.isEdited() == true) {
                binding.tvTimestamp.append(context.getString(string.edited_with_brace))
            }
            binding.votesView.bindVote(
                data.voteUpCount(),
                data.voteDownCount(),
                data.voteState()
            )
        } else {
            binding.tvTimestamp.gone()
            binding.votesView.gone()
        }
    }

    /**
     * In each branch a null id returns early, so the tap does nothing instead of navigating with a
     * missing value.
     */
    fun onClick(view: View, pos: Int, comment: Comment) {
        when (view.id) {
            R.id.bgProfile -> Router.toProfile(comment.profileId() ?: return)
            R.id.ivUserCover,
            R.id.tvUsername -> Router.toUser(comment.authorUserId() ?: return)

            // A tap on the comment count opens the analysis screen with this comment's id, while a
            // tap on the content or the cell opens it for the source and profile only.
            R.id.tvCommentCount,
            R.id.ivComment -> Router.toAnalysis(
                comment.sourceId() ?: return,
                comment.profileId() ?: return,
                comment.id()
            )

            R.id.tvCommentContent,
            R.id.layoutCommentCell -> Router.toAnalysis(
                comment.sourceId() ?: return,
                comment.profileId() ?: return
            )
        }
    }

    /**
     * Returns true only for the content and cell views, which marks the long press as handled.
     * Every other view returns false.
     */
    fun onLongClick(view: View, pos: Int, comment: Comment): Boolean {
        return when (view.id) {
            R.id.tvCommentContent,
            R.id.layoutCommentCell -> {
                view.applyLongClickForRows(pos) { menuId, _ ->
                    when (menuId) {
                        // Translate opens a TranslatorSheet with the comment text when the current
                        // activity is a FragmentActivity. Otherwise the text is copied with
                        // copyText. Any other menu id copies the text to the clipboard.
                        pdb.app.base.R.id.translate_via_google -> {
                            (ContextHolder2.currentActivity() as? FragmentActivity)?.let {
                                TranslatorSheet().also { self ->
                                    self.arguments = Bundle().apply {
                                        putString("content", comment.content())
                                    }
                                }.show(it.supportFragmentManager, "TranslatorSheet")
                            } ?: run {
                                context.copyText(comment.content())
                            }
                        }

                        else -> {
                            context.copyToClipboard(comment.content())
                        }
                    }
                }
                // This returns true as soon as the menu is set up, before the user picks an item.
                true
            }

            else -> false
        }
    }
}
