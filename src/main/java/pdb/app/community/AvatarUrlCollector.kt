/*
 * Maps each UserInfo emission to its cover URL and forwards it, so downstream collectors only see
 * avatar strings.
 */
package pdb.app.community

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class AvatarUrlCollector(private val collector: FlowCollector<String?>) : FlowCollector<UserInfo> {
    override suspend fun emit(value: UserInfo) {
        val avatar = value.coverUrl()
        collector.emit(avatar)
    }
}
