package pdb.app.community

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.showFragment

class CommunityExploreActivity : BaseUserActivity(true) {
    override fun onUserReady(savedInstanceState: Bundle?) {
        // No tag is given, so the fragment cannot be found by tag.
        showFragment(HomeCommunityTabCompose(), tag = null)
    }
}
