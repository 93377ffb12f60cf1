/*
 * Passes on only allowed purchase popups whose per-user last-shown time is far enough in the past.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.common.UserContext
import pdb.app.network.PurchasePopup
import unnamed.AppPreferences
import unnamed.DateFormatter

/**
 * 只下派允许显示且距离上次显示已超过间隔的[PurchasePopup]
 * */
internal class PurchasePopupFilterFlow(private val upstream: Flow<PurchasePopup>) : Flow<PurchasePopup> {
    override suspend fun collect(collector: FlowCollector<PurchasePopup>) {
        upstream.collect {
            if (!it.allow) return@collect
            // Reads the same per-user key that ShowPurchasePopupCoroutine writes after routing.
            val timeDiff = System.currentTimeMillis() - AppPreferences.getLong(
                "LastPurchasePopupTime${UserContext.getCurrentUserId()}"
            )
            // 会员popup是否出现（距离上次出现时间是否超过间隔）
            val session = DateFormatter.toHours(timeDiff)
            // 下派
            if (session > (it.minDisplayHour ?: 48)) {
                collector.emit(it)
            }
        }
    }
}
