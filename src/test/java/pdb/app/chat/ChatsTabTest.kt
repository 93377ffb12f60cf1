/*
 * Runs the home screen's chats tab under Robolectric against the `server` fixture. Each test seeds
 * users, chats and messages through Start and the IM API, stores `isIntroShown` as true, and
 * launches LauncherActivity, cast to HomeActivity. The first test forces a measure, layout and
 * draw of the whole window before each text lookup and then taps a chat. The second switches
 * system notifications off and follows the banner's dialog to the permission request. The third
 * reads the bottom bar's private badge map by reflection, before and after the chat is opened.
 */
package pdb.app.chat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import androidx.core.view.descendants
import io.getstream.chat.android.models.Message
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.wigets.BadgeView
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.im.api.IMAPI
import unnamed.Analytics2
import unnamed.ApiProvider

/** From the app's start, the chats tab lists each of the user's chats with its last message and its unread count; a tap on a chat opens it. */
@Config(application = App::class)
class ChatsTabTest : AppTest() {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun chatsShowTheirLastMessageAndUnreadCount() {
        val app = Start.storage(server)
        // Only ada goes through signIn; ben and cleo are logged in just to get the user ids used
        // for the seeded follow and the two chats.
        val ben = Start.login(server, "ben@example.test").user.userID
        val cleo = Start.login(server, "cleo@example.test").user.userID
        val ada = Start.signIn(server, "ada@example.test").user.userID
        Analytics2.getStore().putBoolean("isIntroShown", true)
        server.store.follows += ben to ada   // Ben follows Ada, so her chat with him is no request
        // Creates a chat with uid through IMAPI and gives its cid as type, colon, id, the form
        // sendMessage takes. For example, type messaging and id 42 give "messaging:42".
        fun chatWith(uid: String) = runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody(uid)) }.data.chatChannelInfo
            .let { it.channelType + ":" + it.channelID }
        // One message from ben and two from cleo are what make the unread counts 1 and 2 that are
        // checked after the list shows.
        server.store.chat.sendMessage(ben, chatWith(ben), Message(text = "See you at eight"))
        chatWith(cleo).let { cid -> listOf("Hi Ada", "Are you there?").forEach { server.store.chat.sendMessage(cleo, cid, Message(text = it)) } }

        // The cast fails the test if the launcher ends on any activity other than HomeActivity.
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        home.findViewById<LottieBottomNavBar>(pdb.app.R.id.homeBottomNavView).selectTabById(pdb.app.R.id.tab_chats_v2, true)
        // Robolectric lays out and draws the tab's list only when asked, as a shown screen would be.
        fun shows(text: String) = home.window.decorView.run {
            // 1080 by 1920 px matches the test's w360dp-h640dp-xxhdpi qualifier at density 3 (360
            // × 3 and 640 × 3).
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
            draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
            // True once the text is found in the laid-out window, whether as a view or as a
            // Compose node.
            Screen.node(this, text) != null
        }
        // Both last messages must show before the counts are read: "See you at eight" is ben's
        // only message and "Are you there?" is the later of cleo's two.
        Start.until("both chats with their last messages") { shows("See you at eight") && shows("Are you there?") }
        // "2" is cleo's unread count from her two messages and "1" is ben's from his one.
        assertTrue(shows("2") && shows("1"))
        // The search header's default filter, chats, shows checked.
        val header = (home.window.decorView as android.view.ViewGroup).descendants.filterIsInstance<pdb.app.inbox.chats.ChatsSearchHeader>().single()
        assertTrue(header.findViewById<android.widget.CompoundButton>(pdb.app.inbox.R.id.cbFilterChannel).isChecked)
        // The top bar's title is drawn clear of its action icons.
        val title = Screen.node(home.window.decorView, home.getString(pdb.app.wording.R.string.home_tab_chats))!!.boundsInWindow
        // A node counts as an action icon when its content description list is exactly ["new
        // group"], and none of these may overlap the title's rectangle.
        assertTrue(Screen.nodes(home.window.decorView).filter { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("new group") }.none { it.boundsInWindow.overlaps(title) })

        // A finger taps Ben's chat: it opens.
        val at = Screen.node(home.window.decorView, "See you at eight")!!.boundsInWindow.center
        // Down and up share one timestamp and one point, so the pair reads as a tap, with no
        // movement and no time held.
        val t = SystemClock.uptimeMillis()
        // The event goes to the decor view at the text's centre; window bounds work as decor
        // coordinates because the decor was laid out at 0, 0.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at.x, at.y, 0)) }
        // The open chat is recognised by the started intent's "uid" extra being ben's id; peek
        // leaves the intent queued.
        Start.until("Ben's chat") { shadowOf(app).peekNextStartedActivity()?.getStringExtra("uid") == ben }
    }

    /** With notifications off, the Chats tab's banner offers them; Allow in its dialog asks for the permission. */
    @Test
    fun notificationsBannerAllowAsksForThePermission() {
        val app = Start.storage(server)
        Start.signIn(server, "ada@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        // Notifications are switched off on the shadow NotificationManager before launch, so the
        // tab starts in that state.
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        home.findViewById<LottieBottomNavBar>(pdb.app.R.id.homeBottomNavView).selectTabById(pdb.app.R.id.tab_chats_v2, true)
        // Measures and lays out the window without drawing it, then gives the first
        // TwoLineActionBanner found, or null.
        fun banner() = home.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
            (this as android.view.ViewGroup).descendants.filterIsInstance<pdb.app.base.wigets.banner.TwoLineActionBanner>().firstOrNull()
        }
        Start.until("the notifications banner") { banner() != null }
        // The banner's action opens a dialog, and getLatestDialog then takes that dialog to reach
        // its tvNotifyMe button.
        banner()!!.getActionView().performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.tvNotifyMe).performClick()
        // The request must ask for POST_NOTIFICATIONS and nothing else, since the whole list is
        // compared.
        assertTrue(shadowOf(home).lastRequestedPermission?.requestedPermissions?.toList() == listOf(android.Manifest.permission.POST_NOTIFICATIONS))
        home.finish()
    }

    /** Another user's message shows the Chats tab's unread badge; reading the chat clears it. */
    @Test
    fun chatsTabBadgeFollowsUnreadMessages() {
        val app = Start.storage(server)
        val ben = Start.login(server, "ben@example.test").user.userID
        Start.signIn(server, "ada@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        // The chat is created before home launches, and its type and id serve both the message
        // send and the ChatActivity extras.
        val info = runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody(ben)) }.data.chatChannelInfo
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        val nav = home.findViewById<LottieBottomNavBar>(pdb.app.R.id.homeBottomNavView)
        // Reads the nav bar's private `badges` SparseArray, keyed by tab id. It gives "" when
        // there is no chats badge, when the badge isn't VISIBLE, or when its text is null, so ""
        // means no badge shows.
        fun badge(): String = LottieBottomNavBar::class.java.getDeclaredField("badges").apply { isAccessible = true }
            .let { (it.get(nav) as SparseArray<*>).get(pdb.app.R.id.tab_chats_v2) as BadgeView? }
            ?.takeIf { it.visibility == View.VISIBLE }?.text?.toString() ?: ""
        // The message is written straight into the server store after home is running; the app
        // only learns of it from there.
        server.store.chat.sendMessage(ben, info.channelType + ":" + info.channelID, Message(text = "See you at eight"))
        // One unread message from ben, so the badge shows "1".
        Start.until("the Chats tab's badge") { badge() == "1" }

        // ChatActivity gets the channel's type and id and the other user's uid as extras, the same
        // keys the chat-list tap is checked against.
        val chat = Start.launch(Intent(app, ChatActivity::class.java).putExtra("channelType", info.channelType)
            .putExtra("id", info.channelID).putExtra("uid", ben))
        // The badge counts as cleared once badge() gives "", that is, no visible chats badge.
        Start.until("the badge cleared once the chat is read") { badge() == "" }
        chat.finish()
        home.finish()
    }
}
