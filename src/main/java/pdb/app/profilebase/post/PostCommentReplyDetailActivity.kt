/*
 * Screen that shows a PostCommentReplyDetailFragment with no tag during onCreate, after the base
 * setup. The fragment's arguments are the launching intent's extras.
 */
package pdb.app.profilebase.post

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.showFragment
import unnamed.withArgs

class PostCommentReplyDetailActivity :
    BaseActivity(
        true
    ) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showFragment(
            PostCommentReplyDetailFragment().withArgs {
                putAll(intent.extras)
            },
            tag = null
        )
    }
}
