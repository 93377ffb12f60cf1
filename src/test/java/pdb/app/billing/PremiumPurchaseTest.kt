package pdb.app.billing

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Bundle
import android.os.IInterface
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.android.gms.internal.play_billing.zzan
import com.google.gson.Gson
import java.lang.reflect.Proxy
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi

/** E1: a subscription bought through Play reaches the server only through the app; premium comes back in user info. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PremiumPurchaseTest {

    private val server = StubServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppContext.init(app)
        FirebaseApp.initializeApp(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun signIn(email: String): String = runBlocking {
        val auth = ApiProvider.create(AuthApi::class.java)
        auth.sendEmailDigit(ReqBodySendEmailDigit(email))
        val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
        val data = auth.emailCodeAuth(body).data
        AppPreferences.putString("access_token", data.accessToken)
        AppPreferences.putString("refresh_token", data.refreshToken)
        data.user.userID
    }

    /** Google Play's billing service, as the served client binds to it: billing is supported, nothing is owned yet. */
    private fun playIsInstalled() {
        val component = ComponentName("com.android.vending", "com.google.android.finsky.billing.iab.InAppBillingService")
        val binder = Binder()
        val service = Proxy.newProxyInstance(zzan::class.java.classLoader, arrayOf(zzan::class.java)) { _, m, _ ->
            when {
                m.name == "asBinder" -> binder
                m.returnType == Int::class.javaPrimitiveType -> 0
                m.returnType == Bundle::class.java -> Bundle().apply { putInt("RESPONSE_CODE", 0) }
                else -> null
            }
        } as IInterface
        binder.attachInterface(service, "com.android.vending.billing.IInAppBillingService")
        val info = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = component.packageName; name = component.className } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info)
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
    }

    /** What Google Play broadcasts to the billing client when a purchase completes. */
    private fun playDelivers(uid: String, product: String, token: String) {
        val action = "com.android.vending.billing.PURCHASES_UPDATED"
        assertTrue(waitFor { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(action) } })
        val permission = shadowOf(app).registeredReceivers.first { it.intentFilter.hasAction(action) }.broadcastPermission
        val json = """{"orderId":"GPA.$token","packageName":"${app.packageName}","productId":"$product","purchaseTime":${System.currentTimeMillis()},""" +
            """"purchaseState":0,"purchaseToken":"$token","obfuscatedAccountId":"$uid","acknowledged":false}"""
        app.sendBroadcast(Intent(action).setPackage(app.packageName)
            .putExtra("RESPONSE_CODE", 0)
            .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", arrayListOf(json))
            .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", arrayListOf("sig")), permission)
    }

    private fun waitFor(check: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(100)
        }
        return false
    }

    @Test
    fun subscriptionFromPlayMakesTheUserPremium() {
        val uid = signIn("payer@example.test")
        UserContext.switchUser(uid)
        assertTrue(waitFor { UserContext.current().ensureUserInfo().value?.username() != null })
        assertFalse(UserContext.current().isPro())

        playIsInstalled()
        PurchaseManager.getInstance().startBillingFor(app, ProcessLifecycleOwner.get(), uid)
        assertTrue(waitFor { PurchaseManager.getInstance().getBillingClient()?.isReady == true })
        shadowOf(Looper.getMainLooper()).idle()
        playDelivers(uid, "wings_pdb", "sub-token-1")

        assertTrue(waitFor { server.store.user(uid).isPro })
        assertTrue(waitFor { UserContext.current().isPro() })
    }
}
