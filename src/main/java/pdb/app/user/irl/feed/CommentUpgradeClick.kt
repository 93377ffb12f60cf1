/*
 * Acts only on clicks from the view with id common_ok, routing to the upgrade's confirmed jump
 * link.
 */
package pdb.app.user.irl.feed

import android.view.View
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.common.track.Track
import pdb.app.repo.irl.IRLCommentUpgrade

class CommentUpgradeClick(private val upgrade: IRLCommentUpgrade) : View.OnClickListener {
    override fun onClick(view: View) {
        if (view.id == R.id.common_ok) {
            Router.tryRoute(upgrade.confirmedJumpLink)
            // A premium show is tracked only when a source is set.
            upgrade.trackGetPremiumFrom?.let { Track.instance.getPremiumShow(it) }
        }
    }
}
