/*
 * Shows the reply tip once the fragment's like count reaches two or more.
 */
package pdb.app.user.irl.feed

class GuideCheckAction(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.likeCount >= 2) {
            fragment.showReplyTip()
        }
    }

}
