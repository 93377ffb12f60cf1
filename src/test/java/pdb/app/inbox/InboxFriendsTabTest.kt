package pdb.app.inbox

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.R
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.im.api.IMAPI
import pdb.app.inbox.chats.HomeChatsV2Tab
import pdb.app.user.subconscious.SubconsciousActivity
import pdb.app.wording.R as WordingR
import unnamed.Analytics2
import unnamed.ApiProvider

/** From the app's start (the chats list shows the fortune entrance first): the Chats tab's requests sub-tab opens the likes hub (got and sent requests, how many were got, visitors); a tap on an unblurred request opens its chat; "view all" offers premium. */
@Config(application = App::class)
class InboxFriendsTabTest : AppTest() {

    @Test
    fun friendsTabListsRequestsAndViewAllOffersPremium() {
        val app = Start.storage(server)
        val bob = Start.login(server, "bob@example.test")
        val cat = Start.login(server, "cat@example.test")
        Start.member(server, "ann", "ann@example.test")
        val ann = Start.login(server, "ann@example.test")
        server.store.user(ann.user.userID).isPro = true   // a premium user's requests come unblurred
        val dan = Start.member(server, "dan", "dan@example.test")
        server.store.user(ann.user.userID).visitors[dan.id] = System.currentTimeMillis()
        ApiProvider.accessToken = bob.accessToken
        runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody(ann.user.userID)) }
        Start.use(ann)
        runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody(cat.user.userID)) }
        Analytics2.getStore().putBoolean("isIntroShown", true)

        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        home.findViewById<LottieBottomNavBar>(R.id.homeBottomNavView).selectTabById(R.id.tab_chats_v2, true)
        val requests = home.getString(WordingR.string.chats_sub_tab_requests)
        Start.until("the Chats tab's sub-tabs") { Screen.node(home.window.decorView, requests) != null }
        // Robolectric lays out and draws the tab only when asked, as a shown screen would be (its screen is small).
        val tab = home.supportFragmentManager.fragments.single { it is HomeChatsV2Tab }
        fun shown() = tab.requireView().run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 3200)
            draw(Canvas(Bitmap.createBitmap(1080, 3200, Bitmap.Config.ARGB_8888)))
            Screen.texts(home)
        }
        // The chats list's fortune-telling row (the server's config turns it on) opens the subconscious screen.
        Start.until("the fortune entrance") { "Ask the stars" in shown() }
        Screen.node(home.window.decorView, "Ask the stars")!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the subconscious screen") { shadowOf(app).nextStartedActivity?.component?.className == SubconsciousActivity::class.java.name }
        Screen.node(home.window.decorView, requests)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("both requests") { shown().containsAll(listOf(bob.user.userName, cat.user.userName, home.getString(WordingR.string.common_view_all))) }
        // The header counts Bob's request; Dan, who visited Ann's profile, is listed under the requests.
        Start.until("the likes count") { "❤️ 1" in shown() }
        Start.until("Dan's visit") { shown().containsAll(listOf(home.getString(WordingR.string.visited_you), "dan")) }
        // A finger taps Bob's unblurred request, once the chats list (which shows his chat too) has left: his chat opens.
        fun rows() = Screen.nodes(home.window.decorView).filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == bob.user.userName } == true }
        Start.until("the likes page alone") { shown(); rows().size == 1 }
        val at = rows().single().boundsInWindow.center
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at.x, at.y, 0)) }
        Start.until("Bob's chat") { shadowOf(app).nextStartedActivity?.getStringExtra("uid") == bob.user.userID }
        Screen.node(home.window.decorView, home.getString(WordingR.string.common_view_all))!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the premium plans") { home.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
    }
}
