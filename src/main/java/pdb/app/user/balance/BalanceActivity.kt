package pdb.app.user.balance

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.FragmentUtils

class BalanceActivity : BaseActivity(fragmentContainerEnabled = true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root fragment goes into the container enabled by fragmentContainerEnabled.
        FragmentUtils.showRootFragment(
            activity = this,
            rootFragment = BalanceSettingFragment(),
            tag = null,
        )
    }
}
