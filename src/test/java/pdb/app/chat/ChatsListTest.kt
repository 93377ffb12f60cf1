package pdb.app.chat

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.models.Filters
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
import pdb.app.chat.channels.BaseChannelViewModel
import pdb.app.chat.channels.ChatListItem
import pdb.app.common.UserContext
import pdb.app.im.api.IMAPI
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.ImManager

/** F1: the chat the backend opened is listed; muting and then deleting it from the list act on the chat server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatsListTest {
    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        com.google.firebase.FirebaseApp.initializeApp(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        ImManager.init()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun listedChatCanBeMutedAndDeleted() {
        val email = "ada@example.test"
        val auth = ApiProvider.create(AuthApi::class.java)
        val login = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit(email))
            auth.emailCodeAuth(Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())).data
        }
        AppPreferences.putString("access_token", login.accessToken)
        UserContext.switchUser(login.user.userID)
        runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody("u2")) }

        val client = runBlocking { ImManager.initClient() }
        val list = { client.queryChannels(QueryChannelsRequest(Filters.`in`("members", listOf(login.user.userID)), 0, 10)).execute().getOrThrow() }
        val channel = list().single()
        val model = object : BaseChannelViewModel() {}
        model.setMuted(ChatListItem.ChatChannel(channel), true)
        until("the mute") { server.store.chat.getUser(login.user.userID)!!.channelMutes.any { it.channel.cid == channel.cid } }

        model.deleteChannel(ChatListItem.ChatChannel(channel))
        until("the chat to leave the list") { list().isEmpty() }
        assertTrue(server.store.chat.getChannel("u2", channel.cid, 10, 10) != null)
    }
}
