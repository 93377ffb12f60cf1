/*
 * Fills the reply-detail screen's source-comment header from a ContentItem, whether a flow emits
 * it or bindComment is called directly; a null item is skipped. Binding also writes into the
 * fragment: it stores the item as the source comment, gives the replies adapter its id and
 * original poster uid, and sets the reply hint and the bottom bar's votes. Covers, audio, labels
 * and images are bound first, and the deleted-state visibility comes last so it overrides what the
 * earlier binding showed.
 */
package pdb.app.profilebase.post

import android.view.View
import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.router.Router
import pdb.app.profilebase.databinding.ViewCommentReplySourceContentBinding
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.PostImage
import pdb.app.wording.R
import unnamed.AiMention
import unnamed.ContentItem
import unnamed.GroupType
import unnamed.DateFormatter
import unnamed.bindAudio
import unnamed.bindUserPronoun
import unnamed.hasAudioMessages
import unnamed.voteState

internal class CommentSourceBinder(
    private val fragment: PostCommentReplyDetailFragment,
    private val binding: ViewCommentReplySourceContentBinding,
) : FlowCollector<ContentItem?> {
    override suspend fun emit(value: ContentItem?) {
        bindComment(value)
    }

    fun bindComment(comment: ContentItem?) {
        if (comment == null) return
        // Stored before any view work, because the event handler reads this field to match
        // deletes, votes and blocks against the source comment.
        fragment.sourceComment = comment
        fragment.commentsAdapter.opUid = comment.opUid()
        fragment.commentsAdapter.setCommentId(comment.id())
        binding.content.awardView.state.value = comment.awardSummary()
        fragment.placeholderRequest
            .load(comment.authorCoverUrl())
            .into(binding.content.ivUserCover.cover)

        // Only a CommunityPost carries audio here, and only its first clip is bound. Null leaves
        // the audio view without a resource, which hides it further down.
        val audio = if (comment is CommunityPost) {
            comment.audios()?.firstOrNull()
        } else {
            null
        }

        bindAudio(audio, binding.content.postAudioView)
        binding.content.ivUserCover.hasVoice = comment.author()?.hasAudioMessages() == true
        fragment.placeholderRequest
            .load(comment.profileCoverUrl())
            .into(binding.content.ivProfileCover)

        fragment.placeholderRequest
            .load(comment.profileCatUrl())
            .into(binding.content.ivProfileCatIcon)

        binding.content.votesLabel.updateLabels(comment.voteLabels() ?: emptyList())

        // An AiMention author gets no pronoun and a fixed extra text in place of the author's own
        // extra line.
        val isAIFriend = comment.author() is AiMention
        binding.content.tvUsername.bindItemWithLabel(comment.author())

        binding.content.tvProfileName.text = comment.profileName()
        binding.content.tvProfileSubCat.text = comment.profileSubCatName()
        binding.content.tvCommentContent.text = comment.richContent()
        binding.content.tvTimestamp.text = DateFormatter.formatTime(fragment.requireContext(), comment.timestamp())
        fragment.binding.commentBar.tvComment.hint = fragment.getString(R.string.reply_to_x, comment.authorUsername())

        if (isAIFriend) {
            binding.content.tvUserExtra.textView.bindUserPronoun(null)
            binding.content.tvUserExtra.setTextEmptyGone(fragment.getString(R.string.ai_default_reply_extra))
        } else {
            binding.content.tvUserExtra.textView.bindUserPronoun(comment.author(), fragment.placeholderRequest)
            binding.content.tvUserExtra.setTextEmptyGone(comment.authorExtra(fragment.requireContext()))
        }

        with(binding.content.imagesLayout) {
            bindSource(GroupType.POST, fragment.postId, fragment.boardId)
            // Items that are not posts, and post images that are not PostImage, give an empty
            // list.
            bindImages((comment as? CommunityPost)?.postImages()?.filterIsInstance<PostImage>() ?: emptyList())
        }
        binding.content.votesView.bindVote(comment.voteUpCount(), comment.voteDownCount(), comment.voteState())
        // The row's own votes are hidden on this screen: the bar's votes stand for them (its taps vote this comment).
        fragment.binding.bottomInput.updateVotes(comment.voteUpCount(), comment.voteDownCount(), comment.voteState())
        // A deleted comment shows the deleted label in place of its text, images and audio. The
        // images step below only hides, so a live comment keeps whatever visibility bindImages
        // gave it.
        binding.content.tvDeleted.isVisible = comment.isDeleted()
        binding.content.tvCommentContent.isVisible = comment.isDeleted() == false
        if (binding.content.imagesLayout.isVisible && comment.isDeleted()) {
            binding.content.imagesLayout.isVisible = false
        }
        // Audio shows only for a live comment whose audio view got a resource from bindAudio
        // above.
        binding.content.postAudioView.isVisible =
            !(comment.isDeleted() || binding.content.postAudioView.resource == null)
        // The listener captures this comment, so a later bind replaces it with the newer item.
        binding.content.ivUserCover.setOnClickListener { onAuthorClick(comment, it) }
    }

    companion object {
        private fun onAuthorClick(comment: ContentItem, view: View) {
            val author = comment.author()
            // An AIFriendBean author opens the AI friend page; any other author opens the user
            // page, and nothing happens when the user id is null.
            if (author is AIFriendBean) {
                Router.toAIFriend(author.id)
                return
            } else {
                val userId = comment.authorUserId() ?: return
                Router.toUser(userId)
            }
        }
    }
}
