/*
 * On the fragment's resume callback, routes to the popup's meet target and stores the current time
 * under the per-user key read by PurchasePopupFilterFlow.
 */
package pdb.app.user.irl.feed

import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.network.PurchasePopup
import unnamed.AppPreferences
import unnamed.doOnResume

/**
 * 收到[PurchasePopup]后，通过生命周期回调跳转到对应页面
 * */
internal class ShowPurchasePopupCoroutine(private val f: HomeFeedsFragment) {
    suspend operator fun invoke(it: PurchasePopup) {
        f.lifecycle.doOnResume(true) {
            // 导航
            Router.tryRoute(it.meet)
            // 记录本次提示的时间
            AppPreferences.put("LastPurchasePopupTime${UserContext.getCurrentUserId()}", System.currentTimeMillis())
        }
    }
}
