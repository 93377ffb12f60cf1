package pdb.app.collections

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.addFragment
import unnamed.withArgs

/**
 * The host of route /collections/detail (Router.toCollection, deep link /collection/{id}): the
 * fragment receives every launch extra ("id", "uid", "tag") as its arguments.
 */
class CollectionDetailActivity : BaseUserActivity(fragmentContainer = true) {

    override fun onUserReady(savedInstanceState: Bundle?) {
        addFragment(
            fragment = CollectionDetailFragment()
                .withArgs {
                    putAll(intent.extras)
                },
            transition = null
        )
    }
}
