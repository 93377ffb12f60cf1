/*
 * Handles clicks on the comment upgrade dialog's buttons. Only the OK button acts: it routes to
 * the upgrade's confirm link and, when a premium source is present, records that the premium
 * screen was shown.
 */
package pdb.app.user.irl.feed

import android.view.View

import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.common.track.Track
import pdb.app.repo.irl.IRLCommentUpgrade

internal class UpgradeConfirmClickListener(private val upgrade: IRLCommentUpgrade) :
    View.OnClickListener {
    override fun onClick(view: View) {
        if (view.id == R.id.common_ok) {
            Router.tryRoute(upgrade.getConfirmedJumpLink())
            val getPremiumFrom = upgrade.getTrackGetPremiumFrom()
            if (getPremiumFrom != null) {
                Track.getPremiumShow(getPremiumFrom)
            }
        }
    }
}
