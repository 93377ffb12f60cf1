/*
 * Shows the comment guide only once the fragment's comment count reaches two.
 */
package pdb.app.user.irl.feed

class RestartIfNeededAction(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.commentCount >= 2) {
            fragment.showCommentGuide()
        }
    }
}
