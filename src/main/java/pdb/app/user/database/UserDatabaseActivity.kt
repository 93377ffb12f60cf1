package pdb.app.user.database

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.showFragment
import unnamed.withArguments

/** Host of the route /user/database: a user's database page, with the route's extras ("id_cover_name") as its arguments. */
class UserDatabaseActivity : BaseActivity(true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(UserDatabaseInfoFragment().withArguments { putAll(intent.extras) }, tag = null)
    }
}
