/*
 * Exposes a UserInfo flow as a flow of nullable avatar URLs; every collection collects the
 * upstream through AvatarUrlCollector.
 */
package pdb.app.community

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class AvatarUrlFlow(private val flow: Flow<UserInfo>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(AvatarUrlCollector(collector))
    }
}
