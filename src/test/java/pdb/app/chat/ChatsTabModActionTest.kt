package pdb.app.chat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.im.api.IMAPI
import pdb.app.inbox.social.ChannelListModAction
import pdb.app.wording.R
import unnamed.Analytics2
import unnamed.ApiProvider

/** On the chats tab's requests page a long press on a chat the user started opens its menu, which mutes the chat and then hides it on the chat server. */
@Config(application = App::class)
class ChatsTabModActionTest : AppTest() {

    /** Taps the clickable node that holds [node]'s text. */
    private fun tap(node: SemanticsNode) =
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()

    @Test
    fun longPressMenuMutesThenHidesTheChat() {
        val app = Start.storage(server)
        // New members, who follow nobody: the chats the user starts with them are requests.
        Start.member(server, "dan", "dan@example.test")
        Start.member(server, "eve", "eve@example.test")
        val dan = Start.login(server, "dan@example.test").user
        val eve = Start.login(server, "eve@example.test").user
        val ada = Start.signIn(server, "ada@example.test").user.userID
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val cid = listOf(dan, eve).map { u ->
            runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody(u.userID)) }.data.chatChannelInfo
                .let { it.channelType + ":" + it.channelID }
        }.first()

        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        home.findViewById<LottieBottomNavBar>(pdb.app.R.id.homeBottomNavView).selectTabById(pdb.app.R.id.tab_chats_v2, true)
        // Robolectric lays out and draws the tab only when asked, as a shown screen would be.
        fun node(text: String) = home.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
            draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
            Screen.node(this, text)
        }
        Start.until("the requests sub-tab") { node(app.getString(R.string.chats_sub_tab_requests)) != null }
        tap(node(app.getString(R.string.chats_sub_tab_requests))!!)
        Start.until("the requests page in place of the chats") { node(app.getString(R.string.chats_sub_tab_requests)) == null }
        Start.until("both chats the user started") { node(dan.userName) != null && node(eve.userName) != null }

        // The row takes a long press as touches: a finger stays down until the menu opens (the press times out in real time), then lifts.
        fun menu(action: String) {
            fun sheet() = home.supportFragmentManager.findFragmentByTag("ChannelListModAction") as ChannelListModAction?
            val at = node(dan.userName)!!.boundsInWindow.center
            val t = SystemClock.uptimeMillis()
            home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
            Start.until("the chat's menu") { Screen.node(sheet()?.view, action) != null }
            home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0))
            tap(Screen.node(sheet()!!.view, action)!!)
            Start.until("the menu to close") { sheet() == null }
        }
        menu(app.getString(R.string.chat_channel_mute))
        Start.until("the mute") { server.store.chat.getUser(ada)!!.channelMutes.any { it.channel.cid == cid } }

        menu(app.getString(R.string.common_delete))
        Start.until("the delete alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("the chat hidden") { server.store.chat.getChannel(ada, cid, 10, 10)!!.hidden == true }
        assertFalse(server.store.chat.getChannel(dan.userID, cid, 10, 10)!!.hidden == true)
    }
}
