/*
 * Adapts a FortuneApi into a suspend function that returns its pending fortune result unchanged.
 */
package pdb.app.common

import pdb.app.network.Result
import pdb.app.repo.subconscious.FortuneData
import unnamed.FortuneApi

class FortuneFetcher : suspend (FortuneApi) -> Result<FortuneData?> {

    override suspend operator fun invoke(api: FortuneApi): Result<FortuneData?> {
        return api.getPendingFortune()
    }
}
