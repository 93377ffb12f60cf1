/*
 * Shows the profile fragment once the user is ready, built from the intent extras "id", "tabId"
 * and "tag".
 */
package pdb.app.user

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.RemoteConfigManager
import unnamed.showFragment

class UserProfileActivity : BaseUserActivity(true) {
    override fun onUserReady(savedInstanceState: Bundle?) {
        // Throws if the "id" extra is absent; "tag" defaults to 0.
        val fragment = UserProfileFragment.newInstance(
            requireNotNull(intent.getStringExtra("id")),
            intent.getStringExtra("tabId"),
            intent.getIntExtra("tag", 0)
        )
        showFragment(fragment, tag = null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // When remote config disables it, super is skipped, so nothing is written into the bundle.
        if (!RemoteConfigManager.isHomeSaveStateEnabled()) return
        super.onSaveInstanceState(outState)
    }
}
