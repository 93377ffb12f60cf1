package pdb.app.search.discover

import pdb.app.base.R
import unnamed.w82

class AvatarLoader(private val fragment: HomeDiscoverFragment) {

    /**
     * The avatar view is looked up at call time, so it follows the fragment's current binding.
     */
    suspend operator fun invoke(avatarUrl: String) {
        w82.c(fragment).v(avatarUrl).d0(R.drawable.ic_default_avatar).J0(fragment.bindingOf().avatar)
    }
}
