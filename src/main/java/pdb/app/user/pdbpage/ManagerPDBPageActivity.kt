/*
 * Activity whose onUserReady override shows a new PDBPageIntroduceFragment through showFragment,
 * passing a null tag.
 */
package pdb.app.user.pdbpage

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.showFragment

class ManagerPDBPageActivity : BaseUserActivity(fragmentContainer = true) {
    override fun onUserReady(savedInstanceState: Bundle?) {
        showFragment(PDBPageIntroduceFragment(), tag = null)
    }
}
