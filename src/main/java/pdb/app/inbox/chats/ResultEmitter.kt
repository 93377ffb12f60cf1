/*
 * Emits the client from ImManager.initClientOrDefault into the collector once.
 */
package pdb.app.inbox.chats

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ImManager

suspend fun FlowCollector<Any?>.emitClient() {
  ImManager.initClientOrDefault().also { client ->
    emit(client)
  }
}
