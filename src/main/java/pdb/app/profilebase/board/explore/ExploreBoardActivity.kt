/*
 * Hosts the board-exploring screen by committing an ExploreBoardFragment in onUserReady.
 */
package pdb.app.profilebase.board.explore

import android.os.Bundle
import pdb.app.common.BaseUserActivity
import unnamed.commitFragment

class ExploreBoardActivity : BaseUserActivity(true) {
    override fun onUserReady(savedInstanceState: Bundle?) {
        commitFragment(ExploreBoardFragment(), tag = null)
    }
}
