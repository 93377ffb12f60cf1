package pdb.app.user.subconscious

import android.app.Application
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
import unnamed.SubconsciousPage

/** J5: ask a question with a token, read the reading, like it; with no token left, the purchase page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubconsciousTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        // Firebase sessions talks to its own service once an activity shows: give it one that listens.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"), Messenger(Handler(Looper.getMainLooper())).binder)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("ada@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("ada@example.test", server.lastEmailCode("ada@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        AppPreferences.putString("user_id", data.user.userID)
        UserContext.switchUser(data.user.userID, data.user.userName)
        UserContext.current().ensureUserInfo()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun settle(done: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
    }

    @Test
    fun askReadAndLikeThenNoTokenLeadsToPurchase() {
        server.store.user("u1").questionTokens = 1
        val activity = Robolectric.buildActivity(SubconsciousActivity::class.java).setup().get()
        val vm = activity.getViewModel()
        settle { vm.state.value!!.feed.tokens == 1 && vm.state.value!!.feed.cards.size == 3 && UserContext.current().ensureUserInfo().value != null }
        assertEquals(1, vm.state.value!!.feed.tokens)

        vm.askQuestion("Will I find a new friend this month?")
        settle { vm.state.value!!.page == SubconsciousPage.Loading }
        assertEquals(0, server.store.user("u1").questionTokens)

        // The reading is ready on the server after a moment; the screen fetches it after its wait.
        Thread.sleep(1700)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        settle { vm.state.value!!.page == SubconsciousPage.Result }
        val answer = vm.state.value!!.answer
        assertEquals(SubconsciousPage.Result, vm.state.value!!.page)
        assertTrue(answer.conclusion!!.contains("Will I find a new friend"))

        vm.likeAnswer(answer.id)
        settle { server.store.fortunes[answer.id]?.feedback == "like" }
        assertEquals("like", server.store.fortunes[answer.id]?.feedback)

        // No token left: the question is not sent, the token packs are offered instead.
        vm.setPage(SubconsciousPage.Main)
        settle { vm.state.value!!.feed.tokens == 0 }
        vm.askQuestion("Is this the right time to move?")
        settle { vm.state.value!!.products.products.isNotEmpty() }
        assertEquals(SubconsciousPage.Purchased, vm.state.value!!.page)
        assertEquals(1, server.store.fortunes.size)
    }
}
