/*
 * Renders each ResultState emitted for the shown post or comment into the detail screen. It first
 * updates the state layout. When a result exists, it fills the author info in the top bar, the
 * content area, and the votes and saved state in the bottom bar, and points the adapter at the
 * comment. As a FlowCollector, it reruns the whole render on every emission. The shared dragRef
 * flag gives only the first render with a result a chance to open the comment input when the
 * fragment was started with requestIme.
 */
package pdb.app.profilebase.post

import android.view.View
import com.bumptech.glide.Glide
import pdb.app.base.R
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.UserContext
import pdb.app.profilebase.databinding.ViewPostDetailTopBarBinding
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding
import pdb.app.profilebase.databinding.ViewTopBarCoverInfoBinding
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.PostImage
import unnamed.AudioBinder
import unnamed.Comment
import unnamed.DateFormatter
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.flow.FlowCollector
import unnamed.GroupType
import unnamed.ResultState
import unnamed.PronounBinder
import unnamed.hasAudioMessages
import unnamed.setTextAndVisibility
import unnamed.voteState

internal class PostCommentDetailRenderer(
    private val fragment: PostCommentDetailFragment,
    private val text: String?,
    private val coverBinding: ViewTopBarCoverInfoBinding,
    private val sourceBinding: ViewPsotCommentSourceContentBinding,
    private val dragRef: BooleanRef,
    private val followView: UserFollowStateView,
    private val showQuote: Boolean,
) : FlowCollector<ResultState<*>> {

    override suspend fun emit(value: ResultState<*>) {
        render(value)
    }

    private fun render(resource: ResultState<*>) {
        fragment.binding.stateLayout.setState(resource.state)
        // With no result, only the state layout changes and the other views keep what they showed.
        val comment = resource.result as Comment? ?: return
        // Replies load from here only when text is null or empty and the adapter has no anchor
        // reply id.
        if (text.isNullOrEmpty()) {
            if (fragment.commentsAdapter.anchorReplyId().isNullOrEmpty()) {
                fragment.commentsAdapter.loadReplies()
            }
        }
        fragment.commentsAdapter.setCommentAuthorId(comment.authorUserId())
        fragment.commentsAdapter.setCommentId(comment.id())
        // The emptyComment placeholder gets no follow state, and takeIf skips authors who are the
        // current user, so the follow control is left as it was.
        if (comment != PostCommentDetailViewModel.emptyComment()) {
            comment.author()?.let { user ->
                val realUser = user.takeIf { !UserContext.isCurrentUser(it.id) } ?: return@let
                fragment.forwardFollowState(
                    followView, realUser.followStatus(), realUser.blockStatus()
                )
                fragment.binding.topBar.showFollowState()
            }
        }
        // hasVoice is true only when the author exists and hasAudioMessages returns true; a null
        // author gives false.
        coverBinding.avatarView.hasVoice = comment.author()?.hasAudioMessages() == true
        fragment.scope.load(comment.authorCoverUrl()).into(coverBinding.avatarView.cover)
        coverBinding.tvUsername.setUsername(comment.authorUsername().orEmpty(), comment.author()?.roleBadges())
        coverBinding.tvUserExtra.textView.setTextAndVisibility(
            comment.authorExtra(fragment.requireContext())
        )
        PronounBinder.bind(
            coverBinding.tvUserExtra.textView,
            comment.author()?.takeIf { user -> !UserContext.isCurrentUser(user.id) },
        )
        sourceBinding.content.tvCommentContent.text = comment.richContent()
        val communityPost = comment as? CommunityPost
        // Only CommunityPost results supply images and audio here; a plain Comment yields null,
        // which the visibility check below treats as empty.
        val images = communityPost?.postImages()?.filterIsInstance<PostImage>()
        sourceBinding.content.imagesPager.setImages(images)

        val audio = if (comment is CommunityPost) comment.audios()?.firstOrNull() else null
        AudioBinder.bind(audio, sourceBinding.content.postAudioView)
        communityPost?.let { post ->
            sourceBinding.content.imagesPager.setSource(GroupType.POST, comment.id(), post.boardId())
        }

        sourceBinding.content.tvDeleted.visibility = if (comment.isDeleted()) View.VISIBLE else View.GONE

        // This runs after AudioBinder.bind because it reads the resource that bind left. A null
        // resource or a deleted comment hides the audio view, and deletion likewise hides the
        // images, text and title while tvDeleted shows.
        sourceBinding.content.postAudioView.visibility =
            if (comment.isDeleted() || sourceBinding.content.postAudioView.resource == null) View.GONE else View.VISIBLE
        sourceBinding.content.imagesPager.visibility =
            if (comment.isDeleted() || images.isNullOrEmpty()) View.GONE else View.VISIBLE
        sourceBinding.content.tvCommentContent.visibility = if (comment.isDeleted()) View.GONE else View.VISIBLE
        sourceBinding.content.tvFeedTitle.visibility =
            if (comment.isDeleted() || comment.title().isNullOrEmpty()) View.GONE else View.VISIBLE
        sourceBinding.content.tvFeedTitle.text = comment.title()

        sourceBinding.content.tvTime.text = DateFormatter.formatTime(fragment.requireContext(), comment.timestamp())
        // The board quote is only ever made visible here, never hidden, and only for CommunityPost
        // results.
        if (showQuote) {
            (comment as? CommunityPost)?.let { post ->
                sourceBinding.content.quoteBoard.visibility = View.VISIBLE
                Glide.with(fragment).asDrawable().placeholder(R.color.common_placeholder_color)
                    .load(post.boardCoverUrl())
                    .into(sourceBinding.content.ivBoardCover)
                sourceBinding.content.tvBoardName.text = post.boardName()
            }
        }


        fragment.binding.bottomBar.updateVotes(
            comment.voteUpCount(), comment.voteDownCount(), comment.voteState()
        )
        fragment.binding.bottomBar.updateSavedState(comment.beenSavedByMe())
        // Opens the comment input at most once: the flag must still be set, the arguments must ask
        // for requestIme, and the fragment must have data. The flag is cleared after every render
        // that reaches this point.
        if (dragRef.element && fragment.requireArguments().getBoolean("requestIme") && fragment.hasData()) {
            fragment.binding.bottomBar.performCommentClick()
        }
        dragRef.element = false
    }
}

/** The author's follow control in the top bar shows once a post by someone else is rendered. */
private fun ViewPostDetailTopBarBinding.showFollowState() {
    followView.visibility = View.VISIBLE
}
