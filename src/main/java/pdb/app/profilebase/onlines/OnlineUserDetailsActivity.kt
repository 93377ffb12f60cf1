/*
 * Hosts OnlineUsersDetailFragment, passes every intent extra on as the fragment's arguments, and
 * sets the navigation bar color to the content background.
 */
package pdb.app.profilebase.onlines

import android.os.Bundle
import pdb.app.base.R
import pdb.app.base.ui.BaseActivity
import unnamed.getColorCompat
import unnamed.replaceFragment
import unnamed.withArgs

class OnlineUserDetailsActivity : BaseActivity(true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = getColorCompat(R.color.content_bg)
        val fragment = OnlineUsersDetailFragment().withArgs {
            // With no extras, the arguments stay empty.
            intent.extras?.let { putAll(it) }
        }
        replaceFragment(fragment, tag = null)
    }
}
