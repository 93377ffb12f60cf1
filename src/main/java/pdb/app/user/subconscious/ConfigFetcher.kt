/*
 * Fetches the subconscious configs from the given FortuneApi and returns its Result as is.
 */
package pdb.app.user.subconscious

import pdb.app.network.Result
import pdb.app.repo.subconscious.SubconsciousConfigs

import unnamed.FortuneApi

class ConfigFetcher {
    suspend operator fun invoke(api: FortuneApi): Result<SubconsciousConfigs> = api.getFortuneConfigs()
}
