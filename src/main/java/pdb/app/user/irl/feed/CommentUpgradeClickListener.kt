/*
 * Click listener for a comment-upgrade dialog in which only the OK button reacts. It routes to the
 * upgrade's confirmed link, then logs a premium show only when a tracking source is set.
 */
package pdb.app.user.irl.feed

import android.view.View

import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.common.track.Track
import pdb.app.repo.irl.IRLCommentUpgrade

class CommentUpgradeClickListener(
    private val upgrade: IRLCommentUpgrade
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.common_ok -> {
                Router.tryRoute(upgrade.confirmedJumpLink)
                upgrade.trackGetPremiumFrom?.let {
                    Track.instance.getPremiumShow(it)
                }
            }
        }
    }
}
