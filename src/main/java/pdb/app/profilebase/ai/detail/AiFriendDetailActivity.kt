/*
 * Hosts a FragmentAIFriendDetail, passing the launching intent's "id" extra to it as the
 * fragment's "id" argument; saving instance state depends on a remote config switch.
 */
package pdb.app.profilebase.ai.detail

import android.os.Bundle
import pdb.app.base.ui.BaseActivity
import unnamed.RemoteConfigManager
import unnamed.addFragment

class AiFriendDetailActivity : BaseActivity(true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity already holds the fragment, so adding another one here would
        // duplicate it.
        if (supportFragmentManager.fragments.any { it is FragmentAIFriendDetail }) return
        val fragmentAIFriendDetail = FragmentAIFriendDetail()
        val bundle = Bundle()
        // Stays null if the extra is missing.
        bundle.putString("id", intent.getStringExtra("id"))
        fragmentAIFriendDetail.arguments = bundle
        addFragment(fragmentAIFriendDetail, tag = null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State is only saved when the remote switch allows it
        if (RemoteConfigManager.isHomeSaveStateEnabled()) {
            super.onSaveInstanceState(outState)
        }
    }
}
