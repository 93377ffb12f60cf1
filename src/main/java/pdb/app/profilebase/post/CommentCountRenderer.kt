/*
 * Collects a flow of comment counts and, for each emitted value, rewrites the comment header's
 * label from a formatted string resource.
 */
package pdb.app.profilebase.post

import android.view.View
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding
import pdb.app.wording.R
import kotlinx.coroutines.flow.FlowCollector

class CommentCountRenderer(
    private val sourceBinding: ViewPsotCommentSourceContentBinding,
    private val fragment: PostCommentDetailFragment,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        renderCount(value)
    }

    private fun renderCount(count: Int) {
        with(sourceBinding.commentHeader) {
            // A count of zero or less hides the whole header, though the label text is still set.
            root.visibility = if (count > 0) View.VISIBLE else View.GONE
            tvCommentCount.text =
                fragment.getString(R.string.Comment_x, count)
        }
    }
}
