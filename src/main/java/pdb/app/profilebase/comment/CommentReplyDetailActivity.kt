/*
 * Hosts a CommentReplyDetailFragment and passes all of the launching intent's extras through as
 * the fragment's arguments.
 */
package pdb.app.profilebase.comment

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.addFragment
import unnamed.withArgs

class CommentReplyDetailActivity : BaseActivity(fragmentContainer = true, immersion = true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is added on every onCreate call, including when the activity is recreated
        // with saved state.
        addFragment(
            CommentReplyDetailFragment()
                .withArgs {
                    putAll(intent.extras)
                },
            tag = null,
        )
    }
}
