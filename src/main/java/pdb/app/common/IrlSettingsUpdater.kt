/*
 * Returns the user configs copied with the IRL enable flag set to the constructor value, and
 * builds new IRL settings with the second flag false when none exist.
 */
package pdb.app.common

import pdb.app.network.IRLSettings
import pdb.app.network.UserConfigs

class IrlSettingsUpdater(private val enable: Boolean) : (UserConfigs) -> UserConfigs {

    override fun invoke(userConfigs: UserConfigs): UserConfigs {
        val irlSettings = userConfigs.irlSettings?.copy(enable = enable)
            ?: IRLSettings(enable, false)
        return userConfigs.copy(irlSettings = irlSettings)
    }
}
