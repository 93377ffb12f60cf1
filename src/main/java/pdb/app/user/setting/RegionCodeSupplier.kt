/*
 * Supplies the flag emoji derived from a region's code, as lazy text for region labels.
 */
package pdb.app.user.setting

import pdb.app.repo.user.UserRegion
import unnamed.AppUtils

class RegionCodeSupplier(private val region: UserRegion) : () -> String {
    override fun invoke(): String {
        return AppUtils.toFlagEmoji(region.regionCode)
    }
}
