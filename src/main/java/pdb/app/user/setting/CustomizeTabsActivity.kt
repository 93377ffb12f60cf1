/*
 * Shows CustomizeTabsFragment as this activity's content, adding it in onCreate with no
 * transition.
 */
package pdb.app.user.setting

import android.os.Bundle

import pdb.app.base.ui.BaseActivity

import unnamed.addFragment

class CustomizeTabsActivity : BaseActivity(true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragment(CustomizeTabsFragment(), transition = null)
    }

}
