/*
 * Hosts a CommentDetailFragment that receives all of the launching intent's extras as its
 * arguments, and calls finish when the intent carries no extras.
 */
package pdb.app.profilebase.comment

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.addFragment
import unnamed.withArgs

class CommentDetailActivity : BaseActivity(fragmentContainer = true, forceLightStatusBar = true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = CommentDetailFragment().withArgs {
            val bun = intent.extras ?: return@withArgs finish()
            putAll(bun)
        }
        addFragment(fragment, tag = null)
    }
}
