package pdb.app.user.relationship

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.commitFragment
import unnamed.withArgs

class UserFollowListActivity : BaseActivity(shrinkSoftInput = true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All intent extras are passed unchanged as the fragment's arguments.
        commitFragment(
            UserFollowListFragmentFragment().withArgs { putAll(intent.extras) },
            fragmentContainerId,
            tag = null,
        )
    }
}
