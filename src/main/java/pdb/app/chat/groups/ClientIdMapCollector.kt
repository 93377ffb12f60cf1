/*
 * Forwards each UiState it receives to the wrapped collector as only that state's group members,
 * so downstream collectors see a stream of member lists.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import kotlinx.coroutines.flow.FlowCollector

class ClientIdMapCollector(
  private val collector: FlowCollector<Any?>,
) : FlowCollector<UiState> {
  override suspend fun emit(value: UiState) {
    collector.emit(value.groupInfo.members)
  }
}
