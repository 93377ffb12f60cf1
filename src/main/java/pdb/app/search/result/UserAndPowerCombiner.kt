/*
 * Suspend function that packs a user and power data into a ValuePair, the element type that
 * ResultFlowCollector and AdvanceSearchViewInjector consume.
 */
package pdb.app.search.result

import pdb.app.billing.PowerServerData
import pdb.app.repo.user.UserInfo
import unnamed.ValuePair

internal class UserAndPowerCombiner :
    suspend (UserInfo, PowerServerData) -> ValuePair<UserInfo, PowerServerData> {
    override suspend fun invoke(
        user: UserInfo,
        power: PowerServerData
    ): ValuePair<UserInfo, PowerServerData> = ValuePair(user, power)
}
