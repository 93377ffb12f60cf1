/*
 * Drives the board screens in Robolectric against the stub server, checking both what the screens
 * show and what the server's store records. Before each test, setUp signs Cleo in; the store's
 * "u3" is her in every check that follows. Most tests route to a board, launch the intent the
 * router started, and register ActivityCallBack before routing. Every wait is Start.until polling
 * a condition, because loads and server calls finish asynchronously. The last test drives the wiki
 * and join view models directly, with no activity.
 */
package pdb.app.community

import pdb.app.AppTest
import pdb.app.Start
import pdb.app.Screen
import pdb.app.wording.R as WordingR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.profilebase.FeedsAdapter
import pdb.app.repo.community.CommunityPost
import pdb.app.profilebase.board.BoardWikiDetailSheet
import pdb.app.profilebase.board.BoardWikiDetailViewModel
import pdb.app.common.billing.UsernameView
import pdb.app.profilebase.board.join.JoinBoardSheet
import pdb.app.profilebase.board.join.JoinBoardViewModel
import unnamed.LoadState

/** A board's wiki (rules, top posts, moderators) and joining it, through the board screens' view models; the board from its route, joining and leaving it from its page's button (a join or leave the server refuses is taken back), and a request to a board that approves its members. */
class BoardJoinTest : AppTest() {

    /**
     * Set by setUp before each test; used to launch the started intents and to resolve the wording
     * strings.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server, "cleo@example.test")
    }

    @Test
    fun routeShowsTheBoardAndItsPosts() {
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: the banner reads the activity on screen
        Router.toBoard("b1")
        // The router only starts an intent; Start.launch turns the app's next started intent into
        // a running activity.
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val list = activity.findViewById<RecyclerView>(pdb.app.profilebase.R.id.rvFeeds)
        // The first child of the concat adapter holds the posts; the assertion reads its snapshot,
        // not the row views.
        val posts = (list.adapter as ConcatAdapter).adapters[0] as FeedsAdapter
        val title = activity.findViewById<TextView>(pdb.app.profilebase.R.id.tvTitle)
        // Waits for both the rows and the title, which load separately; "General" is b1's name.
        Start.until("the board and its posts shown") { list.childCount > 0 && title.text.toString() == "General" }
        assertEquals(listOf("Which type plans the most?"), posts.snapshotItems().map { (it as CommunityPost).title() })

        activity.findViewById<View>(pdb.app.profilebase.R.id.viewDetail).performClick() // the wiki sheet names the week's leaders
        // Screen.shown finds the sheet the click opened on this activity.
        val leaders = Screen.shown<BoardWikiDetailSheet>(activity as FragmentActivity).requireView().findViewById<RecyclerView>(pdb.app.profilebase.R.id.rvWeeklyLeader)
        // The leaders list fills after the sheet appears, so the lookup is repeated inside the
        // wait; a missing text reads as the string "null" and keeps it waiting.
        Start.until("the weekly leader ada named") { leaders.findViewById<UsernameView>(pdb.app.profilebase.R.id.userView)?.getTextView()?.text.toString() == "ada" }

        Router.toBoard("bp1") // a character's board: its worded link opens that character's page
        // bp1's page opens as a second activity while b1's stays open.
        val link = Start.launch(shadowOf(app).nextStartedActivity).findViewById<TextView>(pdb.app.profilebase.R.id.tvViewPersonality)
        // Besides the wording, the link must be visible and have a background.
        Start.until("the character link worded") { link.isShown && link.text.toString() == app.getString(WordingR.string.view_personality) && link.background != null }
        link.performClick()
        val page = shadowOf(app).nextStartedActivity
        // Class name and id extra are compared as one pair, so a failure shows both.
        assertEquals("pdb.app.user.profile.ProfileDetailActivity" to "p1", page.component?.className to page.getStringExtra("id"))
    }

    @Test
    fun joinTheBoardFromItsPageThenLeaveIt() {
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        Router.toBoard("b2")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val join = activity.findViewById<View>(pdb.app.profilebase.R.id.joinStateView)
        // Searches every text on the screen, so the button's state is judged by its wording alone.
        fun shows(text: Int) = Screen.texts(activity).contains(app.getString(text))
        Start.until("a board I have not joined") { shows(WordingR.string.common_un_join) }
        join.performClick() // a board without join rules is joined with one tap
        // Server membership and button wording are awaited separately, because the store can
        // change before the button is redrawn.
        Start.until("joined at the server") { "u3" in server.store.board("b2").members }
        Start.until("the button shows the board joined") { shows(WordingR.string.common_joined) }

        join.performClick() // a joined board's button offers to leave it
        // Leaving first asks in a popup window; its ok button confirms.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_ok).performClick()
        Start.until("left at the server") { "u3" !in server.store.board("b2").members }
        Start.until("the button offers to join again") { shows(WordingR.string.common_un_join) }
        activity.finish()
    }

    @Test
    fun aBoardThatApprovesMembersTakesARequestWithAReason() {
        // a board of its own: no earlier test's page of it is cached
        server.store.boards["bq"] = stubserver.Board("bq", "Planners", "Plans only.", members = linkedSetOf("u1"), needApprove = true)
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        Router.toBoard("bq")
        // Cast because Screen.shown takes a FragmentActivity.
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        fun shows(text: Int) = Screen.texts(activity).contains(app.getString(text))
        Start.until("a board I have not joined") { shows(WordingR.string.common_un_join) }
        activity.findViewById<View>(pdb.app.profilebase.R.id.joinStateView).performClick() // the board asks for a reason: its join sheet opens
        val sheet = Screen.shown<JoinBoardSheet>(activity).requireView()
        val apply = sheet.findViewById<TextView>(pdb.app.profilebase.R.id.tvConfirm)
        Start.until("the sheet asks for a reason") { apply.text.toString() == app.getString(WordingR.string.common_apply) }
        // With the reason field empty, the apply button stays disabled.
        assertFalse("no request without a reason", apply.isEnabled)
        sheet.findViewById<EditText>(pdb.app.profilebase.R.id.etInputReason).setText("I plan everything.")
        assertTrue(apply.isEnabled)
        apply.performClick()
        Start.until("the request waits at the server") { "u3" in server.store.board("bq").pending }
        // On a board that approves members, the request lands in pending and not in members.
        assertTrue("u3" !in server.store.board("bq").members)
        Start.until("the button shows the request pending") { shows(WordingR.string.common_pending) }
        activity.finish()
    }

    @Test
    fun aRefusedJoinOrLeaveIsTakenBack() {
        // boards of their own: no earlier test's page of them is cached
        server.store.boards["bx"] = stubserver.Board("bx", "Planners", "Plans only.", members = linkedSetOf("u1"))
        server.store.boards["by"] = stubserver.Board("by", "Dreamers", "Dreams only.", members = linkedSetOf("u1", "u3"))
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        // Shared steps for a refused join (leave false) and a refused leave (leave true); shown is
        // the button's wording before the tap, and it must return after the refusal.
        fun refused(board: String, shown: Int, leave: Boolean) {
            Router.toBoard(board)
            val activity = Start.launch(shadowOf(app).nextStartedActivity)
            fun shows(text: Int) = Screen.texts(activity).contains(app.getString(text))
            Start.until("the board's button") { shows(shown) }
            // Removed only after the page has loaded the board, so the page still offers the
            // change while the server answers the tap with "board not found".
            synchronized(server.store) { server.store.boards.remove(board) } // the board is gone at the server: it refuses the change
            // Clears the last toast, so the wait below matches only a toast raised by this tap.
            AppToast.toastEvent.value = null
            activity.findViewById<View>(pdb.app.profilebase.R.id.joinStateView).performClick()
            if (leave) shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_ok).performClick()
            // The refusal reaches the user as a toast carrying the server's message.
            Start.until("the refusal shown") { AppToast.toastEvent.value?.content == "board not found" }
            Start.until("the button as it was") { shows(shown) }
            activity.finish()
        }
        // bx lacks u3 among its members, so its page starts unjoined and one tap tries to join.
        refused("bx", WordingR.string.common_un_join, leave = false)
        // by lists u3, so its page starts joined and the leave goes through the confirm popup.
        refused("by", WordingR.string.common_joined, leave = true)
    }

    @Test
    fun wikiThenJoinAndAnUnknownBoardFails() {
        // No activity here: the view model loads from the stub server by itself.
        val wiki = BoardWikiDetailViewModel()
        wiki.loadBoard("b1")
        // Waits for the detail data as well as the SUCCESS state.
        Start.until { wiki.uiState.value.state == LoadState.SUCCESS && wiki.uiState.value.boardDetailData != null }
        assertEquals("General", wiki.uiState.value.boardDetailData!!.name)
        assertEquals(listOf("Which type plans the most?"), wiki.uiState.value.posts!!.map { (it as pdb.app.repo.community.CommunityPost).title() })
        assertEquals(listOf("ada"), wiki.uiState.value.boardDetailData!!.mods.map { it.username }) // the board's moderators, listed in its wiki sheet

        val join = JoinBoardViewModel()
        join.loadBoard("b2")
        Start.until { join.boardState.value.state == LoadState.SUCCESS }
        assertEquals("Introductions", join.boardState.value.result!!.name)
        // b2 has no join rules, so no reason is passed.
        join.submitJoin(null, 0)
        Start.until { join.state.value == LoadState.SUCCESS }
        // The join raises b2's member count to two.
        assertTrue(server.store.board("b2").members.size == 2)

        join.loadBoard("nope")
        // The unknown id "nope" ends the load in ERROR rather than leaving it loading.
        Start.until { join.boardState.value.state == LoadState.ERROR }
        assertEquals(LoadState.ERROR, join.boardState.value.state)
        join.submitJoin(null, 0) // joining the unknown board fails
        // The same view model's join state turns from its earlier SUCCESS to ERROR.
        Start.until { join.state.value == LoadState.ERROR }
    }
}
