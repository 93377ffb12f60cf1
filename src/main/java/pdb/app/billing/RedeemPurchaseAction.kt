/*
 * Sends a Play purchase's first product and its token to the backend redeem endpoint. It then logs
 * the purchase and posts the redeemed product on the event bus.
 */
package pdb.app.billing

import com.android.billingclient.api.Purchase
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.EventBus
import unnamed.PurchaseRedeemedEvent
import unnamed.handleError

suspend fun redeemPurchaseAction(purchase: Purchase) {
    val billingApi = ApiProvider.retrofit().create(BillingApi::class.java)
    val skus = purchase.products
    // A purchase with no products fails here, before any network call.
    val productId: String = skus.firstOrNull()
        ?: throw IllegalArgumentException("No product for order ${purchase.orderId}")
    val receipt = purchase.purchaseToken
    val data = RedeemBody("android", productId, receipt)
    val response = billingApi.redeem(redeemBody = data)
    // The response's error is handled before logging and before the event is posted.
    response.error.handleError(false)
    AppLogger.logException("Billing", RuntimeException("RedeemPurchase $purchase"))
    purchase.products.firstOrNull()?.let { EventBus.post(PurchaseRedeemedEvent(it)) }
}
