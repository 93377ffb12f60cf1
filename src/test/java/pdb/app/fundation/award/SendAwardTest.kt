package pdb.app.fundation.award

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
import unnamed.GroupType
import unnamed.LoadState

/** E7: an award costs coins; the server refuses it while the balance is short and sends it after a purchase. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SendAwardTest {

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
    fun awardIsRefusedWhileCoinsAreShortAndSentAfterAPurchase() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("giver@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("giver@example.test", server.lastEmailCode("giver@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        UserContext.switchUser(data.user.userID, data.user.userName)
        val me = server.store.user(data.user.userID)
        val receiver = server.store.users.values.first { it.id != me.id }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AwardsConsumeSheet.showSheet(activity.supportFragmentManager, GroupType.USER, receiver.id)
        activity.supportFragmentManager.executePendingTransactions()
        val sheet = activity.supportFragmentManager.findFragmentByTag("AwardsConsumeSheet")!!
        val viewModel = ViewModelProvider(sheet)[AwardConsumeViewModel::class.java]
        assertTrue(settle { viewModel.state2withFlow.value?.loadState == LoadState.SUCCESS })
        val award = viewModel.state2withFlow.value!!.selectedAward!!

        // No coins yet: the server refuses, nothing is sent and the sheet stays open.
        assertTrue(me.coins < award.formatPrice)
        viewModel.sendAward(award, GroupType.USER, receiver.id, null)
        assertTrue(settle { viewModel.state2withFlow.value?.loadState == LoadState.SUCCESS })
        assertNull(viewModel.state2withFlow.value!!.sendAwardDone)
        assertTrue(server.store.sentAwards.isEmpty())
        assertTrue(sheet.isAdded)

        // The test's own purchase of 100 coins; now the award goes out and costs its price.
        server.store.addCoins(me, 100, "purchase:coins_100")
        viewModel.sendAward(award, GroupType.USER, receiver.id, null)
        assertTrue(settle { viewModel.state2withFlow.value?.sendAwardDone != null })
        assertEquals(100 - award.formatPrice, me.coins)
        assertEquals(listOf(receiver.id), server.store.sentAwards.map { it.toId })
        assertTrue(settle { !sheet.isAdded })
    }
}
