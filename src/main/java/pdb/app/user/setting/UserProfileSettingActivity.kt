/*
 * Hosts UserProfileSettingFragment in the base fragment container, passing the launching intent's
 * extras through as its arguments.
 */
package pdb.app.user.setting

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.FragmentUtils

class UserProfileSettingActivity : BaseActivity(true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FragmentUtils.commitFragment(
            this,
            UserProfileSettingFragment().apply {
                // The extras are copied into a new Bundle; without extras, no arguments are set.
                intent?.extras?.run { arguments = Bundle(this) }
            },
            pdb.app.base.R.id.fragment_container, null, null, false
        )
    }
}
