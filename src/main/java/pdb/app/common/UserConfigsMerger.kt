/*
 * Merges incoming UserConfigs into the user context's config state with +, the current state on
 * the left.
 */
package pdb.app.common

import pdb.app.network.UserConfigs

private class UserConfigsMerger(
    private val userContext: UserContext
) {
    suspend operator fun invoke(configs: UserConfigs) {
        userContext.updateUserConfigState { it + configs }
    }
}
