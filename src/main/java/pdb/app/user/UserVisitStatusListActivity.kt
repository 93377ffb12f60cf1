package pdb.app.user

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.FragmentUtils

class UserVisitStatusListActivity : BaseActivity(rollback = true) {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// This fragment supplies the whole screen and is added without a tag.
		FragmentUtils.addFragment(this, UserVisitStatusListFragment(), tag = null)
	}
}
