/*
 * Hosts UserPersonalityInfoFragment and gives it every extra from the launching intent as its
 * arguments.
 */
package pdb.app.user.personality

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.replaceFragment
import unnamed.withArgs

class UserPersonalityActivity : BaseActivity(true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is not checked, so this runs on every onCreate, including recreation.
        replaceFragment(
            UserPersonalityInfoFragment().withArgs {
                putAll(intent.extras)
            },
            tag = null
        )
    }
}
