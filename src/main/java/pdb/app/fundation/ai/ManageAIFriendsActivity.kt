/*
 * Shows the AI-friends management fragment once the base activity reports the user ready, handing
 * it the launch intent's extras.
 */
package pdb.app.fundation.ai

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.commitFragment
import unnamed.withArgs

class ManageAIFriendsActivity : BaseUserActivity(true) {

    override fun onUserReady(savedInstanceState: Bundle?) {
        // Forward the activity's intent extras to the fragment arguments
        val manageAIFriendFragment = ManageAIFriendFragment().withArgs {
            // With no extras, nothing is added, so the fragment receives no launch values.
            intent.extras?.let { args ->
                putAll(args)
            }
        }
        commitFragment(manageAIFriendFragment)
    }
}
