/*
 * Records the given global banner as closed for the current user by saving its id through
 * CmsManager.
 */
package pdb.app.community

import pdb.app.common.UserContext
import pdb.app.network.CMSBanner
import unnamed.CmsManager

class GlobalBannerAction(private val globalBanner: CMSBanner) : Function0<Unit> {
    override fun invoke() {
        CmsManager.saveClosedBannerId(
            UserContext.getCurrentUserId(), globalBanner.id
        )
    }
}
