/*
 * Hosts a UserVisitStatusListFragment, which it adds without a tag each time onCreate runs.
 */
package pdb.app.user

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.addFragment

class UserVisitStatusListActivity : BaseActivity(true) {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		addFragment(UserVisitStatusListFragment(), tag = null)
	}
}
