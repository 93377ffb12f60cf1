package pdb.app.profilebase.ai.detail

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.repo.ai.CreateAIFriendBody
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.AiFriendApi
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AuthApi

/** J1: another user's AI friend opens on its page and can be followed from there. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AIFriendDetailTest {
    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun signIn(email: String) = runBlocking {
        val auth = ApiProvider.create(AuthApi::class.java)
        auth.sendEmailDigit(ReqBodySendEmailDigit(email))
        val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
        ApiProvider.accessToken = auth.emailCodeAuth(body).data.accessToken
    }

    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun opensAndFollowsAnAIFriend() {
        signIn("ada@example.test")
        val id = runBlocking { ApiProvider.create(AiFriendApi::class.java).createAIFriend(CreateAIFriendBody(name = "Sage", bio = "Calm advice")) }
            .data!!.communityAIFriend.id

        signIn("ben@example.test")
        val vm = AIFriendDetailViewModel()
        vm.loadDetail(id)
        until("the friend") { vm.uiState.value.aiFriend.data != null }
        assertEquals("Sage", vm.uiState.value.aiFriend.data!!.name)

        vm.toggleFollow()
        assertTrue(vm.uiState.value.aiFriend.data!!.isFollowed())
        until("the follow to be stored") { server.store.aiFriends.getValue(id).followers.isNotEmpty() }
    }
}
