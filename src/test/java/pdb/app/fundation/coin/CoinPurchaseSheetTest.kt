package pdb.app.fundation.coin

import pdb.app.Start
import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import unnamed.ContextHolder2

/** E5: the buy-coins sheet (Router.showBuyCoins) shows the balance the server holds; a non-premium user is not shown as pro. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoinPurchaseSheetTest {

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

    @Test
    fun sheetShowsTheServerBalance() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        Start.firebase(app)
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("buyer@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("buyer@example.test", server.lastEmailCode("buyer@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        UserContext.switchUser(data.user.userID, data.user.userName)
        val me = server.store.user(data.user.userID)
        // The test's own purchase of 100 coins.
        server.store.addCoins(me, 100, "purchase:coins_100")
        UserContext.current().refreshConfigs()
        UserContext.current().refreshCoinsState()

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        ContextHolder2.setActivity(WeakReference(activity))
        Router.showBuyCoins()
        activity.supportFragmentManager.executePendingTransactions()
        val sheet = activity.supportFragmentManager.findFragmentByTag("BuyCoinSheet") as CoinPurchaseSheet
        val viewModel = ViewModelProvider(sheet)[CoinPurchaseViewModel::class.java]
        assertTrue(settle { viewModel.state2.value?.balance == 100 })
        assertFalse(viewModel.state2.value!!.isPro)
        assertEquals(100, me.coins)
    }
}
