/*
 * Creates an activity-scoped IRLFeedPreferenceViewModel and selects its "meet" tab. It then shows
 * IRLFriendsFilterFragment, passing the launching intent's extras as the fragment's arguments.
 */
package pdb.app.user.irl.preference

import android.os.Bundle
import androidx.activity.viewModels
import pdb.app.base.ui.BaseActivity
import unnamed.FragmentUtils

class IRLFilterActivity : BaseActivity(true) {

    val viewModel by viewModels<IRLFeedPreferenceViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the fragment is created, and again on every onCreate, including after
        // recreation.
        viewModel.selectTab("meet")
        val fragment = IRLFriendsFilterFragment().apply {
            arguments = Bundle().apply {
                intent.extras?.let { putAll(it) }
            }
        }
        FragmentUtils.replaceFragment(this, fragment)
    }
}
