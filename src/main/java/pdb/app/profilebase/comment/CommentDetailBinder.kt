/*
 * Renders each loaded comment result into the header of the comment detail screen. Every emission
 * sets the fragment's state layout, but views are bound only when the result carries a comment.
 * The reply adapter receives the comment's author and id, and it loads replies from here only when
 * there is neither source text nor an anchor reply id. For analyses whose profile property is "3",
 * a native ad can be created once, and a follow button is added to the header at most once; that
 * button is kept in the shared followViewRef. The companion helpers place an ad view into the ads
 * container and open an author's profile.
 */
package pdb.app.profilebase.comment

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.UserContext
import pdb.app.profilebase.databinding.ViewCommentSourceContentBinding
import pdb.app.repo.analysis.AnalysisDetailData
import unnamed.AdManager
import unnamed.ColorLoadingTarget
import unnamed.Comment
import unnamed.DateFormatter
import unnamed.PeekBarView
import unnamed.ResultState
import unnamed.doOnDestroy
import unnamed.dp
import unnamed.dpToPx
import unnamed.hasAudioMessages
import unnamed.isAdView
import unnamed.postType
import unnamed.voteState
import unnamed.removeFromParent
import unnamed.bindUserPronoun

internal class CommentDetailBinder(
    private val fragment: CommentDetailFragment,
    private val sourceText: String?,
    private val binding: ViewCommentSourceContentBinding,
    private val peekBar: PeekBarView,
    private val colorTarget: ColorLoadingTarget,
    private val followViewRef: Ref.ObjectRef<UserFollowStateView?>,
) : FlowCollector<ResultState<Comment>> {

    /**
     * Runs inside with(fragment), so unqualified names such as bindingOf, commentsAdapter,
     * bottomSheet and baseModel resolve to the fragment. The state is applied before the null
     * check, so loading and error states still show.
     */
    override suspend fun emit(value: ResultState<Comment>): Unit = with(fragment) {
        bindingOf.stateLayout.setState(value.state)
        // A state without a result stops here, for example while still loading, and the previously
        // bound views stay unchanged.
        val comment = value.result ?: return
        // Replies are requested only when both the source text and the anchor reply id are null or
        // empty.
        if (sourceText.isNullOrEmpty() && commentsAdapter.anchorReplyId().isNullOrEmpty()) {
            commentsAdapter.loadReplies()
        }
        commentsAdapter.setCommentAuthorId(comment.authorUserId())
        commentsAdapter.setCommentId(comment.id())

        if (AdManager.isEnabled()) {
            // The native ad is only set up once, for analyses whose profile property is "3"
            if (bottomSheet == null && comment is AnalysisDetailData && comment.profile.propertyID() == "3") {
                MaxAdViewFactory(requireContext()).let { adView ->
                    viewLifecycleOwner.lifecycle.doOnDestroy(AdLoaderDestroyCallback(adView))
                    this@with.bottomSheet = adView
                    fragment.launch(loadBlock = NativeAdLoadCoroutine(adView, fragment, binding))
                    viewLifecycleOwner.lifecycle.doOnDestroy(AdViewsDestroyer(binding))
                }
            }
        }

        // Two requests are built from the author's cover URL, one into the header avatar and one
        // into the peek bar cover.
        with(baseModel.load(comment.authorCoverUrl())) {
            into(binding.content.userAvatar.cover)
            binding.content.userAvatar.hasVoice = comment.author()?.hasAudioMessages() == true
            baseModel.load(comment.authorCoverUrl()).into(peekBar.cover)
            peekBar.name.text = comment.authorUsername()
        }

        // colorTarget is attached as the request listener, so it receives the loaded profile
        // cover; the placeholder color shows until then.
        Glide.with(fragment)
            .asDrawable()
            .placeholder(pdb.app.base.R.color.common_placeholder_color)
            .listener(colorTarget)
            .load(comment.profileCoverUrl())
            .into(binding.content.ivProfileCover)

        baseModel.load(comment.profileCatUrl()).into(binding.content.ivProfileCat)
        binding.content.voteLabels.updateLabels(comment.voteLabels().orEmpty())
        binding.content.tvUsername.setUsername(comment.authorUsername().orEmpty(), comment.author()?.roleBadges())
        binding.content.tvProfileName.text = comment.profileName()
        binding.content.tvProfileSubCat.text = comment.profileSubCatName()
        binding.content.tvCommentContent.text = comment.richContent()
        // tvDeleted and tvCommentContent are set to opposite visibility, so exactly one of them
        // shows.
        binding.content.tvDeleted.isVisible = comment.isDeleted()
        binding.content.tvCommentContent.isVisible = !comment.isDeleted()
        binding.content.userAvatar.setOnClickListener { openAuthorProfile(comment, it) }
        binding.content.tvTime.text = DateFormatter.formatTime(requireContext(), comment.timestamp())
        val analysisDetailData = comment as? AnalysisDetailData
        // Because of the safe calls, this is false for comments that are not analyses, and those
        // take the else branch, which clears the pronoun.
        if (analysisDetailData?.profile?.propertyID() == "3") {
            binding.content.tvUserExtra.textView.bindUserPronoun(comment.author())
            comment.author()?.let { author ->
                if (followViewRef.element == null && !UserContext.isCurrentUser(comment.authorUserId())) {
                    UserFollowStateView(requireContext()).also {
                        // This fixed id lets tvUsername and tvUserExtra anchor their end edge to
                        // this view further down.
                        it.id = R.id.appTopBarFollowUser

                        // The fragment itself handles clicks on the follow view.
                        it.setOnClickListener(this)
                        followViewRef.element = it
                        it.updateFollowState(author.followStatus().orEmpty(), author.blockStatus().orEmpty())
                        binding.content.root.addView(
                            it,
                            ConstraintLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ).apply {
                                // Constraining top and bottom to ivUserCover centers the view
                                // vertically on the cover, and it sits at the parent's end with a
                                // 12dp margin.
                                bottomToBottom = pdb.app.profilebase.R.id.ivUserCover
                                topToTop = pdb.app.profilebase.R.id.ivUserCover
                                endToEnd = 0
                                marginEnd = 12.dp
                            },
                        )
                        binding.content.tvUsername.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            endToStart = R.id.appTopBarFollowUser
                        }
                        binding.content.tvUserExtra.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            endToStart = R.id.appTopBarFollowUser
                        }
                    }
                }
            }
        } else {
            binding.content.tvUserExtra.textView.bindUserPronoun(null)
        }
        // This runs after either pronoun branch, so the extra text always comes from authorExtra.
        binding.content.tvUserExtra.textView.text = comment.authorExtra(requireContext())
        bindingOf.bottomBar.updateVotes(
            comment.voteUpCount(),
            comment.voteDownCount(),
            comment.voteState(),
        )
        bindingOf.bottomBar.updateSavedState(comment.beenSavedByMe())
    }

    companion object {
        fun onAdsClicked(
            binding: ViewCommentSourceContentBinding,
            fragment: CommentDetailFragment,
            adView: View,
        ) {
            showAdsView(binding, fragment, adView)
        }

        fun showAdsView(
            binding: ViewCommentSourceContentBinding,
            fragment: CommentDetailFragment,
            view: View,
        ) {
            binding.adsView.isVisible = true
            // Existing ad views are copied into a list before removal, because removing them while
            // walking children would change the sequence being iterated.
            binding.adsView.children
                .filter { it.isAdView() }
                .toList()
                .forEach { view -> view.removeFromParent() }
            // The values -1 and -2 are the Android constants MATCH_PARENT for width and
            // WRAP_CONTENT for height; the view gets an 8dp top margin.
            binding.adsView.addView(
                view,
                FrameLayout.LayoutParams(
                    -1,
                    -2,
                ).apply {
                    topMargin = 8.dpToPx(context = fragment.requireContext())
                },
            )
        }

        fun openAuthorProfile(comment: Comment, view: View) {
            // Does nothing when the author id is null.
            comment.authorUserId()?.let { Router.toUser(it) }
        }

    }
}
