package pdb.app.chat

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import floatwindow.FloatWindow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.chat.instant.InstantRequestView
import unnamed.Analytics2
import unnamed.ApiProvider
import unnamed.InstantChatApi

/** Another member's instant-chat invite shows in the float window on home; accepting it there accepts it on the server and opens its chat, onto which the chat's float moves. */
@Config(application = App::class)
class InstantChatInviteTest : AppTest() {

    @Test
    fun inviteAcceptedInTheFloatOpensTheChat() {
        val app = Start.storage(server)
        val ben = Start.login(server, "ben@example.test")
        server.store.users.getValue(ben.user.userID).isPro = true
        val me = Start.signIn(server, "ada@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        // Ben asks for a match while Ada is the only other member (the server's third member, whom it might pick, leaves).
        server.store.users.values.removeAll { it.id != ben.user.userID && it.id != me.user.userID }
        ApiProvider.accessToken = ben.accessToken
        assertEquals("", runBlocking { ApiProvider.create(InstantChatApi::class.java).createInstantChat() }.error.code)
        ApiProvider.accessToken = me.accessToken

        val home = Start.launch(Intent(app, LauncherActivity::class.java))
        val invite = { FloatWindow.instance.findView("instant_request") as? InstantRequestView }
        Start.until("the invite in the float window") { invite()?.state?.user != null }
        // A finger taps the card's accept band, 50dp above its bottom.
        val view = invite()!!
        home.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        val y = view.measuredHeight - 50 * view.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { view.dispatchTouchEvent(MotionEvent.obtain(t, t, it, 20f, y, 0)) }
        Start.until("the accepted match") { server.store.chats.values.any { it.instant && it.to == me.user.userID && it.accepted } }
        Start.until("the chat screen") { shadowOf(app).peekNextStartedActivity()?.component?.className == ChatActivity::class.java.name }
        // The chat's float shows on home; the chat opens over home and the float window moves onto it.
        Start.until("the chat's float") { FloatWindow.instance.findView("instant_chat")?.isAttachedToWindow == true }
        assertTrue(Start.launch(shadowOf(app).nextStartedActivity) is ChatActivity)
        assertTrue(FloatWindow.instance.findView("instant_chat")?.isAttachedToWindow == true)
    }
}
