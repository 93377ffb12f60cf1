/*
 * Suspend callback that writes a nullable flag to the cast adapter's blurEnabled, treating null as
 * false.
 */
package pdb.app.profilebase.listdetail

import pdb.app.profilebase.listdetail.ProfileListDetailFragment.CastsPager

class CastsEnabledUpdater(private val pager: CastsPager) : suspend (Boolean?) -> Unit {
    override suspend fun invoke(enabled: Boolean?) {
        pager.castAdapter.blurEnabled = enabled == true
    }
}
