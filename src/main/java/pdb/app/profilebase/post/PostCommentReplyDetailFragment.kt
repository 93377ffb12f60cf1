package pdb.app.profilebase.post

import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.databinding.FragmentPostCommentReplyDetailBinding
import pdb.app.profilebase.databinding.ViewCommentReplySourceContentBinding
import pdb.app.repo.audios.AudioInfo
import pdb.app.repo.community.CommunityPost
import pdb.app.wording.R
import unnamed.Comment
import unnamed.EditReplyState
import unnamed.LoadState2
import kotlinx.coroutines.flow.filterNotNull

/**
 * 单条评论下的 回复
 */
@AndroidEntryPoint
class PostCommentReplyDetailFragment : BaseReplyCommentsSheetFragment<ViewCommentReplySourceContentBinding>() {

    @JvmField
    @Inject
    var factory: SharePostCommentVmFactory? = null

    private val sharePostCommentViewModel: SharePostCommentViewModel by viewModels {
        // viewModels is lazy, so factory must be injected before the view model is first read, or
        // this throws.
        factory!!.create(this)
    }

    private lateinit var replyAdapter: PostCommentReplyAdapter

    private var replyComment: Comment? = null

    private var postId: String? = null

    private var postId2: String? = null

    private var inputSheet: BlockingCommentInputSheet? = null

    private val isReplyPage: Boolean
        get() = true

    private fun observeReplyComments(
        sharePostCommentViewModel: SharePostCommentViewModel,
        sourceBinding: ViewCommentReplySourceContentBinding,
    ) {
        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed and
        // restarts with a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            // The order matters. Irrelevant states are dropped first, and any open sheet is
            // dismissed. Error states are dismissed too, because the dismissal runs before errors
            // are dropped. Success states are then bound in place, and only the rest reach the
            // collector that opens the input sheet.
            ReplyContentFlow(
                sourceBinding,
                ErrorFilterFlow(
                    ReplyFilterFlow(sharePostCommentViewModel.state.filterNotNull())
                        .onEach { inputSheet?.dismissSafely() }
                )
            ).collect(ReplySheetCollector())
        }
    }

    private inner class ErrorFilterFlow(val flow: Flow<EditReplyState>) : Flow<EditReplyState> {
        override suspend fun collect(collector: FlowCollector<EditReplyState>) {
            flow.collect(object : FlowCollector<EditReplyState> {
                override suspend fun emit(value: EditReplyState) {
                    if (value.state != LoadState2.ERROR) {
                        collector.emit(value)
                    }
                }
            })
        }
    }

    private inner class ReplyFilterFlow(val flow: Flow<EditReplyState>) : Flow<EditReplyState> {
        override suspend fun collect(collector: FlowCollector<EditReplyState>) {
            flow.collect(object : FlowCollector<EditReplyState> {
                override suspend fun emit(value: EditReplyState) {
                    // isReplyPage is always true, so any CommunityPost with a non-empty
                    // referFeedId passes, whatever its position.
                    val isReplyPos = this@PostCommentReplyDetailFragment.isReplyPage
                            && !(value.originalComment as? CommunityPost)?.referFeedId().isNullOrEmpty()
                    // A negative position marks the source comment itself. It passes only when its
                    // id matches the comment this page shows.
                    val onlyObserveCurrentComments = value.position < 0
                            && value.originalComment.id() == this@PostCommentReplyDetailFragment.replyComment?.id()
                    val sendReply = isReplyPos
                            || onlyObserveCurrentComments
                    if (sendReply) {
                        collector.emit(value)
                    }
                }
            })
        }
    }

    private inner class ReplyContentFlow(val binding: ViewCommentReplySourceContentBinding, val flow: Flow<EditReplyState>) : Flow<EditReplyState> {
        private inner class ContentBinder(val collector: FlowCollector<EditReplyState>) :
            FlowCollector<EditReplyState> {
            override suspend fun emit(value: EditReplyState) {
                val replyD = value.comment
                val adapterItemPosition = value.positionIndex
                if (value.state == LoadState2.SUCCESS) {
                    // The source comment lives in the header binding, not the adapter, so it is
                    // rebound directly.
                    if (value.position < 0) {
                        binding.sourceContent.content.setText(replyD.content())
                        val postImages = (replyD as? CommunityPost)?.postImages() ?: emptyList()
                        binding.sourceContent.postImages.bindImages(postImages)
                    } else {
                        // The adapter is refreshed by positionIndex, not by position.
                        replyAdapter.notifyItemChanged(adapterItemPosition)
                    }
                }
                // successful edits are handled here, everything else opens the input sheet
                if (value.state != LoadState2.SUCCESS) {
                    collector.emit(value)
                }
            }
        }

        override suspend fun collect(collector: FlowCollector<EditReplyState>) {
            flow.collect(ContentBinder(collector))
        }
    }

    private inner class ReplySheetCollector : FlowCollector<EditReplyState> {
        override suspend fun emit(value: EditReplyState) {
            val replyD: Comment = value.comment
            val adapterItemPosition = value.positionIndex
            val communityPost = replyD as? CommunityPost
            val postImages = communityPost?.postImages()
            val audios = communityPost?.audios()?.map { audioItem ->
                AudioInfo(Uri.parse(audioItem.url), audioItem.duration, audioItem.metadata)
            }
            val sendInfo = SendInfo(
                postId!!,
                postId2!!,
                replyD.id(),
                replyD.content(),
                true,
                replyD.referId(),
                true,
                postImages = postImages,
                audios = audios,
                functionList = replyD.functionList()
            )
            // This is false when the comment is not a CommunityPost or has no board.
            val canPostAudio = communityPost?.board()?.canPostAudio == true
            val sheet = BlockingCommentInputSheet.newInstance(
                sendInfo,
                true,
                canPostAudio
            )
            val title = getString(
                R.string.reply_to_x,
                replyD.authorUsername()
            )
            // The sheet is kept so the next state passing the reply filter can dismiss it.
            inputSheet = sheet.showSheet(title, parentFragmentManager) {
                // The adapter index captured when the sheet opened is passed back with the edit.
                sharePostCommentViewModel.onEditSelected(replyD, it, adapterItemPosition)
            }
        }
    }

    private class SourceContentViewProvider(private val binding: ViewCommentReplySourceContentBinding) : () -> View {
        override fun invoke(): View = binding.root
    }

    private class FragmentBindingFactory : (Fragment) -> ViewBinding {
        override fun invoke(fragment: Fragment): ViewBinding {
            // When the root is a StateLayout, the binding attaches to its content view, falling
            // back to the root if there is none.
            return when (val view = fragment.requireView()) {
                is StateLayout -> {
                    FragmentPostCommentReplyDetailBinding.bind(
                        view.findContentView() ?: fragment.requireView()
                    )
                }

                else -> {
                    FragmentPostCommentReplyDetailBinding.bind(fragment.requireView())
                }
            }
        }
    }
}
