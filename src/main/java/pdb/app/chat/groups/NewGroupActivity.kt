/*
 * Activity that opens the group-info screen once the signed-in user is ready.
 */
package pdb.app.chat.groups

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.addFragment

/**
 * New group
 *
 */
class NewGroupActivity : BaseUserActivity(true) {

    override fun onUserReady(savedInstanceState: Bundle?) {
        // Passes null to newInstance and adds the fragment with no tag.
        addFragment(ManageGroupInfoFragment.newInstance(null), tag = null)
    }
}
