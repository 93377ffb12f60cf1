package pdb.app.chat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.im.api.IMAPI
import pdb.app.wording.R
import org.robolectric.Shadows.shadowOf
import stubserver.PREMIUM_PRODUCT
import stubserver.StubServer
import stubserver.startSubscription
import unnamed.Analytics2
import unnamed.ApiProvider

private fun find(fm: FragmentManager, tag: String): Fragment? =
    fm.findFragmentByTag(tag) ?: fm.fragments.firstNotNullOfOrNull { find(it.childFragmentManager, tag) }

/** Taps the clickable row that holds [node]'s text. */
private fun tap(node: SemanticsNode) =
    generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()

/** Bob asks Rita for a chat (then [after] runs); signed in as Rita, home's chats tab shows his request and a tap on it opens the reveal sheet while it is blurred. */
internal fun tapBlurredRequest(server: StubServer, after: (rita: stubserver.User) -> Unit = {}): HomeActivity {
    val app = Start.storage(server)
    val rita = Start.member(server, "rita", "rita@example.test")
    val bob = Start.login(server, "bob@example.test")
    val me = Start.signIn(server, "rita@example.test")
    Analytics2.getStore().putBoolean("isIntroShown", true)
    ApiProvider.accessToken = bob.accessToken
    runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody(me.user.userID)) }
    ApiProvider.accessToken = me.accessToken
    after(rita)

    val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
    home.findViewById<LottieBottomNavBar>(pdb.app.R.id.homeBottomNavView).selectTabById(pdb.app.R.id.tab_chats_v2, true)
    // Robolectric lays out and draws the tab's list only when asked, as a shown screen would be.
    fun row() = home.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        Screen.node(this, bob.user.userName)
    }
    Start.until("the request on the chats tab") { row() != null }
    // The row takes taps as touches (no click action): a finger goes down and up on it.
    row()!!.boundsInWindow.center.let { at ->
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at.x, at.y, 0)) }
    }
    return home
}

/** Waits for a sheet offering [text] and taps it. */
internal fun chooseOnSheet(home: HomeActivity, text: String) {
    fun node() = Screen.node(find(home.supportFragmentManager, "ActionAlertSheet")?.view, text)
    Start.until("the sheet offering $text") { node() != null }
    tap(node()!!)
}

/** On home's chats tab a blurred chat request offers premium to reveal it; the user is not pro, so the plans open and the server changes nothing. */
@Config(application = App::class)
class RevealBlurTest : AppTest() {

    @Test
    fun blurredRequestOnTheChatsTabLeadsToPremium() {
        val home = tapBlurredRequest(server)
        chooseOnSheet(home, home.getString(R.string.chat_channel_reveal_by_premium))
        Start.until("the premium plans") { home.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
        assertFalse(server.store.chats.values.single().accepted)
        assertFalse(server.store.users.values.any { it.isPro })
    }

    /** Bob's request came before Rita paid; once she is premium it opens its chat as one sent after would. */
    @Test
    fun requestFromBeforeThePaymentOpens() {
        val home = tapBlurredRequest(server) { server.store.startSubscription(it, "receipt1", PREMIUM_PRODUCT) }
        Start.until("the chat") { shadowOf(home.application).peekNextStartedActivity()?.component?.className == ChatActivity::class.java.name }
    }
}
