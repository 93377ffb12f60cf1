package pdb.app.chat

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import floatwindow.FloatWindow
import pdb.app.App
import pdb.app.LauncherActivity
import unnamed.Analytics2
import pdb.app.AppTest
import pdb.app.Start
import org.robolectric.Shadows.shadowOf
import pdb.app.base.router.Router
import pdb.app.chat.instant.InstantChatHistoryActivity
import pdb.app.chat.instant.InstantChatWaitingActivity
import pdb.app.chat.instant.InstantChatWaitingViewModel
import pdb.app.chat.instant.WonderChatHistoryViewModel
import pdb.app.chat.widgets.ChatInputPanel
import pdb.app.common.UserContext
import unnamed.ApiProvider
import unnamed.InstantChatApi

/**
 * A premium user's past instant match shows in the history screen, and a reconnect message reaches them; the
 * wonder-chat route opens the waiting screen, which asks the server for a match.
 */
class InstantChatHistoryTest : AppTest() {

    @Test
    fun pastMatchIsListedAndMessaged() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "ada@example.test").user.userID
        server.store.users.getValue(me).isPro = true
        assertEquals("", runBlocking { ApiProvider.create(InstantChatApi::class.java).createInstantChat() }.error.code)

        val activity = Start.launch(Intent(app, InstantChatHistoryActivity::class.java)) as InstantChatHistoryActivity
        val model = ViewModelProvider(activity)[WonderChatHistoryViewModel::class.java]
        Start.until("the history page") { model.stateFlow().value.users.isNotEmpty() }
        val other = model.stateFlow().value.users.single().user
        model.openChat(other)
        model.sendMessage("Hello again")
        Start.until("the message sent") { other.id in model.stateFlow().value.sentIds }
        val chat = server.store.chats.values.single { !it.instant && it.from == me && it.to == other.id }
        assertEquals(listOf("Hello again"), server.store.chat.getChannel(me, "messaging:${chat.id}", 10, 10)!!.messages.map { it.text })
    }

    /** Reconnecting from the history is for premium members: a user who is not pro is offered the plans, and nothing is sent. */
    @Test
    fun reconnectNeedsPremium() {
        val app = Start.storage(server)
        val me = server.store.users.getValue(Start.signIn(server, "ada@example.test").user.userID)
        me.isPro = true
        runBlocking { ApiProvider.create(InstantChatApi::class.java).createInstantChat() } // a past match, made while Ada was pro
        me.isPro = false
        UserContext.getCurrent()!!.refreshUserData(true)
        Start.until("Ada's premium ended") { UserContext.getCurrent()!!.ensureUserInfo().value?.isProUser() == false }

        val activity = Start.launch(Intent(app, InstantChatHistoryActivity::class.java)) as InstantChatHistoryActivity
        val model = ViewModelProvider(activity)[WonderChatHistoryViewModel::class.java]
        Start.until("the history page") { model.stateFlow().value.users.isNotEmpty() }
        model.openChat(model.stateFlow().value.users.single().user)
        fun panel(v: View): ChatInputPanel? = v as? ChatInputPanel ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { panel(g.getChildAt(it)) } }
        Start.until("the reconnect panel") { panel(activity.window.decorView) != null }
        panel(activity.window.decorView)!!.binding.run { etChatInput.setText("Hello again"); ivSend.performClick() }
        Start.until("the premium plans") { activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
        assertTrue(server.store.chats.values.none { !it.instant })
    }

    @Test
    fun wonderChatRouteAsksForAMatch() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "ada@example.test").user.userID
        server.store.users.getValue(me).isPro = true
        Router.toWonderChat()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(InstantChatWaitingActivity::class.java.name, intent.component!!.className)
        // Created only: its waiting spinner never stops, so a shown screen would never let the looper idle.
        Robolectric.buildActivity(InstantChatWaitingActivity::class.java, intent).create()
        Start.until("the match request") { server.store.chats.values.any { it.instant && it.from == me && it.status == "open" } }
    }

    /** From home, the waiting screen asks for a match; the chat float that shows the wait on other screens stays hidden over it. */
    @Test
    @Config(application = App::class)
    fun waitingScreenHidesTheChatFloat() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "ada@example.test").user.userID
        server.store.users.getValue(me).isPro = true
        Analytics2.getStore().putBoolean("isIntroShown", true)
        Start.launch(Intent(app, LauncherActivity::class.java))
        Router.toWonderChat()
        // Resumed but not drawn: its endless spinner would run on into the next test.
        val waiting = Robolectric.buildActivity(InstantChatWaitingActivity::class.java, shadowOf(app).nextStartedActivity).create().start().resume().get()
        val float = { FloatWindow.instance.findView("instant_chat") }
        Start.until("the chat float over the waiting screen") { float()?.rootView == waiting.window.decorView }
        assertEquals(View.GONE, float()!!.visibility)
        // Cancelling the wait drops the float and the wait (kept by the tracker for the next test).
        ViewModelProvider(waiting)[InstantChatWaitingViewModel::class.java].startChat()
        Start.until("the float gone") { float() == null }
    }
}
