package pdb.app.chat

import android.app.Application
import android.content.Intent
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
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

/** F2: a 1:1 chat opened in ChatActivity sends what is typed in its input panel to the chat server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatConversationTest {
    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        com.google.firebase.FirebaseApp.initializeApp(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        ImManager.init()
        app.registerActivityLifecycleCallbacks(pdb.app.base.common.ActivityCallBack()) // as App does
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
    fun typedMessageIsSent() {
        val email = "ada@example.test"
        val auth = ApiProvider.create(AuthApi::class.java)
        val login = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit(email))
            auth.emailCodeAuth(Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())).data
        }
        AppPreferences.putString("access_token", login.accessToken)
        UserContext.switchUser(login.user.userID)
        val info = runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody("u2")).data }
        runBlocking { ImManager.initClient() }

        val intent = Intent(ApplicationProvider.getApplicationContext(), ChatActivity::class.java)
            .putExtra("channelType", info.chatChannelInfo.channelType)
            .putExtra("id", info.chatChannelInfo.channelID)
            .putExtra("uid", "u2")
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val fragment = { activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().firstOrNull() }
        until("the chat screen") { fragment()?.view != null }
        val panel = fragment()!!.binding.chatInputPanel
        val cid = info.chatChannelInfo.channelType + ":" + info.chatChannelInfo.channelID
        // The send button acts once the chat is bound, so it is pressed until the message arrives.
        until("the message on the chat server") {
            panel.binding.etInput.setText("Hello there")
            panel.binding.ivSend.performClick()
            server.store.chat.getChannel("u2", cid, 10, 10)?.messages.orEmpty().any { it.text == "Hello there" }
        }
    }
}
