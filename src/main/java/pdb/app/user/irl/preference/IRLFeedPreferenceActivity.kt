/*
 * Hosts IRLFeedPreferenceFragment once the user is ready, and copies every extra from the
 * launching intent into the fragment's arguments.
 */
package pdb.app.user.irl.preference

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.FragmentUtils

class IRLFeedPreferenceActivity : BaseUserActivity(true) {

    override fun onUserReady(savedInstanceState: Bundle?) {
        val fragment = IRLFeedPreferenceFragment().apply {
            arguments = Bundle().apply {
                intent.extras?.let { putAll(it) }
            }
        }
        FragmentUtils.replaceFragment(this, fragment)
    }
}
