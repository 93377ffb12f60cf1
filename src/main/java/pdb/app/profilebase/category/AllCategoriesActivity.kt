/*
 * Hosts AllCategoriesFragment once the user is ready. Every intent extra is copied into the
 * fragment's arguments, so values such as "title" reach it.
 */
package pdb.app.profilebase.category

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.addFragment
import unnamed.withArgs

class AllCategoriesActivity : BaseUserActivity(true) {
    override fun onUserReady(savedInstanceState: Bundle?) {
        addFragment(
            AllCategoriesFragment().withArgs {
                intent.extras?.let { putAll(it) }
            },
            tag = null
        )
    }
}
