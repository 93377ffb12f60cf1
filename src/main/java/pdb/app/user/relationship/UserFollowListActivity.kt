/*
 * Hosts the follow list in the base activity's fragment container and passes all of the launching
 * intent's extras to the fragment as its arguments, so the caller's keys reach it unchanged.
 */
package pdb.app.user.relationship

import android.os.Bundle
import android.view.WindowManager
import pdb.app.base.ui.BaseActivity
import unnamed.commitFragment
import unnamed.withArgs

class UserFollowListActivity : BaseActivity(fragmentContainer = true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list shrinks above the keyboard while searching.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        commitFragment(
            UserFollowListFragmentFragment().withArgs { putAll(intent.extras) },
            fragmentContainerId,
            tag = null,
        )
    }
}
