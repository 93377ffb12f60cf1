/*
 * Updates the reply header from reply-count emissions. The header is shown only for counts above
 * zero, and the count text is formatted with Comment_x on every emission, even while the header is
 * hidden.
 */
package pdb.app.profilebase.comment

import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.profilebase.databinding.ViewCommentSourceContentBinding
import pdb.app.wording.R

internal class CommentReplyCountCollector(
    private val binding: ViewCommentSourceContentBinding,
    private val fragment: CommentDetailFragment,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        binding.replyHeader.root.isVisible = value > 0
        binding.replyHeader.tvReplyCount.text = fragment.getString(R.string.Comment_x, value)
    }
}
