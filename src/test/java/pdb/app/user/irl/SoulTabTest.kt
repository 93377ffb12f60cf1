package pdb.app.user.irl

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import pdb.app.repo.connect.BubbleItem
import pdb.app.user.irl.soul.SoulViewModel
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import pdb.app.repo.BubbleMessage
import unnamed.BubbleService
import unnamed.LoadState2
import java.time.Duration

/** H6: the soul tab shows other users' bubbles and the entrance tabs from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SoulTabTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        FirebaseApp.initializeApp(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        ApiProvider.accessToken = null
    }

    @After
    fun tearDown() = server.shutdown()

    private fun signIn(email: String) = runBlocking {
        val auth = ApiProvider.create(AuthApi::class.java)
        auth.sendEmailDigit(ReqBodySendEmailDigit(email))
        val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
        auth.emailCodeAuth(body).data.also { ApiProvider.accessToken = it.accessToken }
    }

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun soulTabListsBubblesAndEntrances() {
        signIn("ada@example.test")
        runBlocking { ApiProvider.create(BubbleService::class.java).send(BubbleMessage("all", "anyone up for coffee?")) }
        val me = signIn("ben@example.test")
        AppPreferences.putString("access_token", me.accessToken)
        UserContext.switchUser(me.user.userID)

        val vm = SoulViewModel()
        vm.refreshSoul()
        waitFor { vm.state.value.initState != LoadState2.LOADING && vm.state.value.initState != LoadState2.NONE }
        val state = vm.state.value
        assertEquals(LoadState2.SUCCESS, state.initState)
        assertEquals(listOf("“anyone up for coffee?”"), state.plants.map(BubbleItem::content))
        assertEquals("planePlane", state.showPaperPlane?.type)
        assertEquals(listOf("groupChat", "community"), state.communityTabs)
        // The stories entrance shows only while IRL is enabled in the user's configs.
        assertNull(state.storyCover)
    }
}
