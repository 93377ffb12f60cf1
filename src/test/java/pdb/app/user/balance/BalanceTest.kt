package pdb.app.user.balance

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.Screen
import pdb.app.Start
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import pdb.app.user.R
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi

/** E4: the wallet shows the balance the server holds and the transactions behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BalanceTest {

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
    fun walletShowsTheServerBalanceAndItsTransactions() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("wallet@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("wallet@example.test", server.lastEmailCode("wallet@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        val me = server.store.user(data.user.userID)
        server.store.addCoins(me, 550, "purchase:coins_550")
        server.store.addCoins(me, -30, "award:a2")
        UserContext.switchUser(data.user.userID, data.user.userName)

        val activity = Start.launch(Intent(app, BalanceActivity::class.java))
        assertTrue(Screen.describe(activity), settle { "520" in Screen.texts(activity) })

        activity.findViewById<android.view.View>(R.id.transactionAction).performClick()
        assertTrue(Screen.describe(activity), settle { Screen.texts(activity).containsAll(listOf("+550", "-30", "purchase:coins_550", "award:a2")) })
    }
}
