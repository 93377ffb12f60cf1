package pdb.app.fundation.coin

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.CoinGetEvent
import unnamed.ContextHolder2
import unnamed.EventBus

/** E6: a paid action is paid with coins only when the balance reaches its price; a purchase makes it payable. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoinConsumeSheetTest {

    private val server = StubServer()

    @After
    fun tearDown() = server.shutdown()

    private fun settle(done: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(30)
        }
        return false
    }

    /** Taps the button of the sheet whose text starts with [text]. */
    private fun tap(root: View, text: String) {
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }
        fun find(n: SemanticsNode): SemanticsNode? =
            n.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null && texts(it).any { t -> t.trim().startsWith(text) } }
                ?: n.children.firstNotNullOfOrNull { find(it) }
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val node = views(root).filterIsInstance<RootForTest>().firstNotNullOf { find(it.semanticsOwner.unmergedRootSemanticsNode) }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun superChatIsPaidWithCoinsOnlyOnceTheBalanceReachesItsPrice() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("payer@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("payer@example.test", server.lastEmailCode("payer@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        UserContext.switchUser(data.user.userID, data.user.userName)
        val me = server.store.user(data.user.userID)
        UserContext.current().refreshConfigs()

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        ContextHolder2.setActivity(WeakReference(activity))
        val paid = mutableListOf<CoinGetEvent>()
        EventBus.scope().launch { EventBus.subscribe { if (it is CoinGetEvent) paid += it } }

        assertTrue(Router.showRechargeCoin("superChat", "req-1"))
        activity.supportFragmentManager.executePendingTransactions()
        val sheet = activity.supportFragmentManager.findFragmentByTag("RechargeCoinSheet") as CoinConsumeSheet
        assertTrue(settle { sheet.view?.let { v -> runCatching { tap(v, "Pay"); true }.getOrDefault(false) } == true })

        // No coins: nothing is paid and the sheet stays open (the user is sent to buy coins).
        assertTrue(paid.isEmpty())
        assertTrue(sheet.isAdded)

        // The test's own purchase of 100 coins; the app re-reads its coin state (as on the server's CoinsUpdate), and the same tap now pays.
        server.store.addCoins(me, 100, "purchase:coins_100")
        UserContext.current().refreshCoinsState()
        assertTrue(settle { UserContext.current().coinBalanceState.value.amount == 100 })
        tap(sheet.requireView(), "Pay")
        assertTrue(settle { paid.isNotEmpty() && !sheet.isAdded })
        assertEquals(CoinGetEvent("superChat", "req-1", ""), paid.single())
    }
}
