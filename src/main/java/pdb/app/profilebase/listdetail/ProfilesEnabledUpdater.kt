/*
 * Suspend callback that passes a nullable Boolean to the profiles adapter's setBlurEnabled, with
 * null read as false.
 */
package pdb.app.profilebase.listdetail

import pdb.app.profilebase.listdetail.ProfileListDetailFragment.ProfilesPager

class ProfilesEnabledUpdater(private val pager: ProfilesPager) : suspend (Boolean?) -> Unit {
    override suspend fun invoke(enabled: Boolean?) {
        pager.profileAdapter.setBlurEnabled(enabled == true)
    }
}
