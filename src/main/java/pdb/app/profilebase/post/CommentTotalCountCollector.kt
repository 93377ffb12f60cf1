/*
 * Shows the total reply count as formatted text each time the flow emits an Int; the same update
 * can also be called directly.
 */
package pdb.app.profilebase.post

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.profilebase.databinding.ViewCommentReplySourceContentBinding
import pdb.app.wording.R

internal class CommentTotalCountCollector(
    private val binding: ViewCommentReplySourceContentBinding,
    private val fragment: PostCommentReplyDetailFragment,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        showTotalCount(value)
    }

    fun showTotalCount(totalCount: Int) {
        binding.tvTotal.text = fragment.getString(R.string.x_total, totalCount)
    }
}
