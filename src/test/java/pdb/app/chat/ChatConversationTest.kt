package pdb.app.chat

import android.app.Application
import pdb.app.Start
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.im.api.IMAPI
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.ImManager

/** F2: a 1:1 chat opened in ChatActivity sends what is typed in its input panel to the chat server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatConversationTest {
    @get:Rule
    val server = StubServer()

    @Before
    fun setUp() {
        val app = Start.storage(server)
        ImManager.init()
        app.registerActivityLifecycleCallbacks(pdb.app.base.common.ActivityCallBack()) // as App does
    }

    @Test
    fun typedMessageIsSent() {
        val login = Start.signIn(server, "ada@example.test")
        val info = runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody("u2")).data }
        runBlocking { ImManager.initClient() }

        val intent = Intent(ApplicationProvider.getApplicationContext(), ChatActivity::class.java)
            .putExtra("channelType", info.chatChannelInfo.channelType)
            .putExtra("id", info.chatChannelInfo.channelID)
            .putExtra("uid", "u2")
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val fragment = { activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().firstOrNull() }
        Start.until("the chat screen") { fragment()?.view != null }
        val panel = fragment()!!.binding.chatInputPanel
        val cid = info.chatChannelInfo.channelType + ":" + info.chatChannelInfo.channelID
        // The send button acts once the chat is bound, so it is pressed until the message arrives.
        Start.until("the message on the chat server") {
            panel.binding.etInput.setText("Hello there")
            panel.binding.ivSend.performClick()
            server.store.chat.getChannel("u2", cid, 10, 10)?.messages.orEmpty().any { it.text == "Hello there" }
        }
    }
}
