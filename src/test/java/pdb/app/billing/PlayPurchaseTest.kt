/*
 * Checks that Play purchases reach the server only through the app. A fake Play billing service is
 * bound, billing starts for the signed-in user, and Play's purchase-completed broadcast is sent by
 * hand. The test then waits for the server store to credit coins or set pro, and for user info and
 * ad state to follow. The companion helpers are shared with other billing tests: playIsInstalled
 * must run before billing starts, and playDelivers waits for the client's receiver itself.
 */
package pdb.app.billing

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.internal.play_billing.zzan
import java.lang.reflect.Proxy
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.common.UserContext
import unnamed.AdManager
import unnamed.AppPreferences

/** What is bought through Play reaches the server only through the app; premium and coins come back from the server. */
class PlayPurchaseTest : AppTest() {

    private lateinit var app: Application

    companion object {
        /** Google Play's billing service, as the served client binds to it: billing is supported, nothing is owned yet, [details] are on sale. */
        fun playIsInstalled(app: Application, details: List<String> = emptyList()) {
            val component = ComponentName("com.android.vending", "com.google.android.finsky.billing.iab.InAppBillingService")
            val binder = Binder()
            // The proxy answers every zzan call generically: asBinder gives the same binder,
            // int-returning calls give 0, Bundle-returning calls give response code 0 with the
            // details list, and anything else gives null.
            val service = Proxy.newProxyInstance(zzan::class.java.classLoader, arrayOf(zzan::class.java)) { _, m, _ ->
                when {
                    m.name == "asBinder" -> binder
                    m.returnType == Int::class.javaPrimitiveType -> 0
                    m.returnType == Bundle::class.java -> Bundle().apply { putInt("RESPONSE_CODE", 0); putStringArrayList("DETAILS_LIST", ArrayList(details)) }
                    else -> null
                }
            } as IInterface
            // Attaching the interface with this descriptor makes queryLocalInterface return the
            // proxy in-process, so calls skip Binder transactions.
            binder.attachInterface(service, "com.android.vending.billing.IInAppBillingService")
            val info = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = component.packageName; name = component.className } }
            // Without this resolve info, the billing client's bind intent resolves to no service.
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info)
            // Robolectric hands this binder to whoever binds the component.
            shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        }

        /** What Google Play broadcasts to the billing client when a purchase completes. */
        fun playDelivers(app: Application, uid: String, product: String, token: String) {
            val action = "com.android.vending.billing.PURCHASES_UPDATED"
            // The client registers this receiver only after it starts, and a broadcast sent
            // earlier would reach nobody.
            Start.until { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(action) } }
            // The broadcast is sent with the receiver's own registered permission so that it is
            // delivered to it.
            val permission = shadowOf(app).registeredReceivers.first { it.intentFilter.hasAction(action) }.broadcastPermission
            val json = """{"orderId":"GPA.$token","packageName":"${app.packageName}","productId":"$product","purchaseTime":${System.currentTimeMillis()},""" +
                """"purchaseState":0,"purchaseToken":"$token","obfuscatedAccountId":"$uid","acknowledged":false}"""
            app.sendBroadcast(Intent(action).setPackage(app.packageName)
                .putExtra("RESPONSE_CODE", 0)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", arrayListOf(json))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", arrayListOf("sig")), permission)
        }
    }

    @Before
    fun setUp() {
        app = Start.storage(server)
    }

    /**
     * The login's tokens are saved in preferences before switchUser, and the uid is returned.
     */
    private fun signIn(email: String): String = Start.login(server, email).let {
        AppPreferences.putString("access_token", it.accessToken)
        AppPreferences.putString("refresh_token", it.refreshToken)
        it.user.userID
    }

    @Test
    fun coinsAndSubscriptionFromPlayAreGrantedByTheServer() {
        val uid = signIn("payer@example.test")
        UserContext.switchUser(uid)
        // Waiting for user info means isPro reflects the server before any purchase.
        Start.until { UserContext.current().ensureUserInfo().value?.username() != null }
        // The coin check is relative to this value: 250 before the pack means 350 after it.
        val coins = server.store.user(uid).coins

        playIsInstalled(app)
        // This runs after playIsInstalled so the bind finds the fake service.
        PurchaseManager.getInstance().startBillingFor(app, ProcessLifecycleOwner.get(), uid)
        Start.until { PurchaseManager.getInstance().getBillingClient()?.isReady == true }

        // A coin pack is redeemed; it makes nobody premium.
        playDelivers(app, uid, "coins_100", "coin-token-1")
        Start.until { server.store.user(uid).coins == coins + 100 }
        assertFalse(UserContext.current().isPro())
        assertTrue(AdManager.isAdEnabled())

        // The subscription message makes the user premium, user info says so, and ads go off.
        playDelivers(app, uid, "wings_pdb", "sub-token-1")
        // The server grants pro first, and the client's user info catches up after, so the test
        // waits twice.
        Start.until { server.store.user(uid).isPro }
        Start.until { UserContext.current().isPro() }
        assertFalse(AdManager.isAdEnabled())
    }
}
