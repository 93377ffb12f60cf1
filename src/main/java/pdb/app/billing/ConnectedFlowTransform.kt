/*
 * For one Boolean signal, re-emits every status from the manager's connection-status flow into
 * this Int collector.
 */
package pdb.app.billing

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<Int>.connectedFlowTransform(manager: PurchaseManager, value: Boolean) {
    val connectionStatus = manager.getConnectionStatus()
    this.emitAll(connectionStatus)
}
