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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import unnamed.ProfileFeed
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.LoadState2
import java.time.Duration

/** H1: the story feed pages through the profiles that have stories, and a reply to a story reaches its owner on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoryFeedTest {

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

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun signIn(email: String) = runBlocking {
        val auth = ApiProvider.create(AuthApi::class.java)
        auth.sendEmailDigit(ReqBodySendEmailDigit(email))
        val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
        auth.emailCodeAuth(body).data
    }

    @Test
    fun feedListsStoriesAndSendsAReply() {
        val owner = signIn("gil@example.test").user.userID
        server.store.user(owner).irlEnabled = true
        server.store.stories["st1"] = stubserver.Story("st1", owner, "image", null, "st1.jpg", null)
        val me = signIn("hal@example.test")
        ApiProvider.accessToken = me.accessToken
        AppPreferences.putString("access_token", me.accessToken)
        UserContext.switchUser(me.user.userID)

        val vm = HomeFeedsViewModel()
        vm.loadFeeds()
        waitFor { vm.feedListFlow.value.isNotEmpty() }
        val profile = vm.feedListFlow.value.first() as ProfileFeed
        assertEquals(owner, profile.id)
        assertEquals(listOf("st1"), profile.stories.map { it.id })

        vm.replyToStory(profile.stories.first(), "hi there", 0)
        waitFor { vm.eventFlow.value.replySuccessPosition == 0 }
        assertEquals(1, server.store.chats.values.count { it.from == me.user.userID && it.to == owner })
    }
}
