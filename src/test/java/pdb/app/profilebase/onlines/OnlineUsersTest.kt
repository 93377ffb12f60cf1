package pdb.app.profilebase.onlines

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.descendants
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.toast.AppToast
import pdb.app.common.UserContext
import pdb.app.profilebase.R
import pdb.app.profilebase.widgets.HappyBubbleView
import pdb.app.profilebase.widgets.OnlineUserBubbleView
import unnamed.OnlineSource

/** The online users screen of a personality page lists the users online with its header, the viewer left out. */
class OnlineUsersTest : AppTest() {

    private lateinit var app: Application
    private lateinit var userId: String

    @Before
    fun setUp() {
        app = Start.storage(server)
        userId = Start.signIn(server, "ann@example.test").user.userID
    }

    @Test
    fun onlineUsersScreenListsUsersWithHeader() {
        val intent = Intent(app, OnlineUserDetailsActivity::class.java).putExtra("sourceType", OnlineSource.Personality).putExtra("id", "INTJ")
        val activity = Start.launch(intent) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<OnlineUsersDetailFragment>().single()
        val state = screen.viewModel.state
        Start.until("users listed") { state.value.users.let { it.isReady && it.value.isNotEmpty() } }
        assertEquals("Online now", state.value.headerInfo.value.title)
        assertTrue(state.value.users.value.none { it.id == userId })
        Start.idle()
        // Each user is listed once.
        val rows = (screen.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvUsers).adapter as androidx.recyclerview.widget.ConcatAdapter).adapters.first()
        assertEquals(state.value.users.value.size, rows.itemCount)
        // A row's follow button, which the screen's clicks handle, reads Follow.
        val follow = Screen.views(screen.requireView()).first { it.id == R.id.ivFollowChatState } as android.widget.TextView
        assertEquals(app.getString(pdb.app.wording.R.string.common_un_follow), follow.text.toString())
    }

    /** A profile's online users take a happy bubble: the day's first is free, the next costs coins, which a user without any is sent to buy; paid with them, it goes out. */
    @Test
    fun happyBubbleIsSentThenRefusedWithoutCoinsThenPaid() {
        server.store.user("u1").saved += "p1"
        // As App does: the recharge sheet opens on the activity in front.
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        val intent = Intent(app, OnlineUserDetailsActivity::class.java).putExtra("sourceType", OnlineSource.Profile).putExtra("id", "p1")
        val activity = Start.launch(intent) as FragmentActivity
        val source = activity.findViewById<OnlineUserBubbleView>(R.id.happyBubbleSource)
        Start.until("the profile's bubble") { source.getHappyBubble() != null }
        // The pill shows the online users' covers beside its hint.
        assertTrue(source.descendants.any { it is pdb.app.profilebase.widgets.OnlineUsersView && it.isShown })
        source.performClick()
        Start.idle()
        fun overlay(v: View): HappyBubbleView? = v as? HappyBubbleView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { overlay(g.getChildAt(it)) } }
        val bubble = overlay(activity.window.decorView)!!
        val sent = app.getString(pdb.app.wording.R.string.happy_bubbles_all_sent_toast)

        assertTrue(bubble.validateAndSend("Who else rewatched it this week?"))
        Start.until("the bubble sent") { server.store.user(userId).bubble == "Who else rewatched it this week?" }
        Start.until("told sent") { AppToast.toastEvent.value?.content == sent }

        // The coin sheet's prices come with the user's configs.
        UserContext.current().refreshConfigs()
        Start.until("the configs") { UserContext.current().userConfigState.value.coinNotification != null }
        val told = AppToast.toastEvent.value
        bubble.validateAndSend("And who cried at the ending?")
        Start.until("the coin sheet") { activity.supportFragmentManager.findFragmentByTag("RechargeCoinSheet") != null }
        Start.until("the refusal told") { AppToast.toastEvent.value !== told }
        Start.idle()
        assertNotEquals(sent, AppToast.toastEvent.value!!.content)
        assertEquals("Who else rewatched it this week?", server.store.user(userId).bubble)

        // Paid with coins (the user's own purchase of 100 first), the bubble goes out and its price is spent.
        val me = server.store.user(userId)
        Start.payInCoinSheet(server, me, activity)
        Start.until("the paid bubble") { me.bubble == "And who cried at the ending?" }
        assertEquals(95, me.coins)
        activity.finish()
    }

    /** Liking an online user whom the server no longer has is refused: no "liked" is told and the user stays unliked. */
    @Test
    fun refusedLikeIsNotToldAsDone() {
        server.store.user("u1").saved += "p1"
        val intent = Intent(app, OnlineUserInterestDetailsActivity::class.java).putExtra("sourceType", OnlineSource.Profile).putExtra("id", "p1")
        val activity = Start.launch(intent)
        val root = activity.window.decorView
        Start.until("users listed") { Screen.node(root, "♡") != null }
        // The listed users leave the app while the screen is open.
        (server.store.profile("p1").votes.keys + server.store.users.values.filter { "p1" in it.saved }.map { it.id } - userId).forEach { server.store.users.remove(it) }
        // The first tap shows the like guide once; the second likes.
        repeat(2) { Screen.node(root, "♡")!!.config[SemanticsActions.OnClick].action!!.invoke(); Start.idle() }
        Start.until("the refusal told") { AppToast.toastEvent.value?.content == "user not found" }
        // The refusal is told from the call's thread, before the like is undone on the main thread.
        Start.until("the like undone") { Screen.node(root, "♥") == null && Screen.node(root, "♡") != null }
        Start.idle()
        assertEquals("user not found", AppToast.toastEvent.value!!.content)
        activity.finish()
    }
}
