/*
 * Screen hosting UserHobbiesFragment: it sets the navigation bar to the window background color
 * and copies all launch intent extras into the fragment's arguments.
 */
package pdb.app.user

import android.os.Bundle
import pdb.app.base.R
import pdb.app.base.ui.BaseActivity
import pdb.app.user.setting.UserHobbiesFragment
import unnamed.addFragment
import unnamed.getColorCompat
import unnamed.setActivityNavBarColor

class UserHobbiesActivity : BaseActivity(true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityNavBarColor(getColorCompat(R.color.window_bg))
        addFragment(UserHobbiesFragment().apply {
            arguments = Bundle().apply { intent.extras?.let { putAll(it) } }
        }, tag = null)
    }
}
