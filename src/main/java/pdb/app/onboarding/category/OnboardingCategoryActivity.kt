/*
 * Shows the category onboarding screen in a dark theme. Night mode is set for this activity when
 * it is constructed, and the onboarding fragment is added, with no tag, only once onUserReady is
 * called.
 */
package pdb.app.onboarding.category

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import pdb.app.common.BaseUserActivity
import unnamed.AppUtils
import unnamed.BackPressHandler
import unnamed.addFragment

class OnboardingCategoryActivity : BaseUserActivity(fragmentContainer = true), BackPressHandler {

    init {
        delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window setup runs before super.onCreate, so it comes ahead of the base-class setup.
        AppUtils.setupWindow(this)
        super.onCreate(savedInstanceState)
    }

    override fun onUserReady(intentData: Bundle?) {
        addFragment(CategoryOnboardingFragment(), tag = null)
    }

}
