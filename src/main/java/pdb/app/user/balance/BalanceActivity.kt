/*
 * Hosts BalanceSettingFragment in the fragment container that BaseActivity provides, adding it
 * without a tag in onCreate.
 */
package pdb.app.user.balance

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.addFragment

class BalanceActivity : BaseActivity(fragmentContainer = true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addFragment(BalanceSettingFragment(), tag = null)
    }
}
