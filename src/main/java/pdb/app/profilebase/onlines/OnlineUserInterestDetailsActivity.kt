/*
 * Shows a single OnlineUsersInterestDetailFragment, with the navigation bar tinted to the content
 * background colour.
 */
package pdb.app.profilebase.onlines

import android.os.Bundle
import pdb.app.base.R
import pdb.app.base.ui.BaseActivity
import unnamed.commitFragment
import unnamed.getColorCompat
import unnamed.withArgs

class OnlineUserInterestDetailsActivity : BaseActivity(true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = this.getColorCompat(R.color.content_bg)
        commitFragment(
            OnlineUsersInterestDetailFragment().withArgs {
                // Copies every extra from the launching intent into the fragment's arguments, and
                // copies nothing when the intent has no extras.
                intent.extras?.let { putAll(it) }
            },
            tag = null
        )
    }
}
