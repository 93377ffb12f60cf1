package pdb.app.common.report

import android.app.Activity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import pdb.app.repo.profile.reaction.ReactionBody
import unnamed.GroupType
import unnamed.ApiProvider
import unnamed.ProfileReactionApi
import android.app.Application
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import pdb.app.base.wigets.StateLayout
import unnamed.LoadState
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.R
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.post.PostItemCP
import pdb.app.repo.community.CommunityPost
import stubserver.StubServer
import unnamed.ContextHolder2

/** [email] signed in opens board b1 (as App does, sheets and alerts read the activity on screen), with its post t1 (by u1) listed. */
internal fun boardWithPost(server: StubServer, email: String = "cleo@example.test"): FragmentActivity {
    val app: Application = Start.screen(server, email)
    ContextHolder2.setActivity(WeakReference<Activity>(null)) // a new app holds no screen of an earlier test
    app.registerActivityLifecycleCallbacks(ActivityCallBack())
    Router.toBoard("b1")
    val board = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
    Start.until("the post's row") { postRow(board) != null }
    return board
}

internal fun postRow(board: Activity): PostItemCP? {
    val list = board.findViewById<RecyclerView>(pdb.app.profilebase.R.id.rvFeeds)
    val posts = (list.adapter as ConcatAdapter).adapters[0] as FeedsAdapter
    val row = posts.snapshotItems().indexOfFirst { (it as? CommunityPost)?.id() == "t1" }
    return if (row < 0) null else list.findViewHolderForAdapterPosition(row)?.itemView as? PostItemCP
}

/** Taps the more icon of post t1 on [board]; gives the menu's content. */
internal fun postMenu(board: Activity): View {
    postRow(board)!!.onMoreClick!!.invoke()
    return shadowOf(board.application).latestPopupWindow.contentView
}

/** From a post's menu on its board, the post is reported through the rule picker and the issue sheet, then its author is blocked. */
class ReportAndBlockTest : AppTest() {

    @Test
    fun reportAPostThenBlockItsAuthor() {
        val board = boardWithPost(server)
        postMenu(board).findViewById<View>(R.id.common_report).performClick()
        val picker = { board.supportFragmentManager.findFragmentByTag("ReportRulesPickerSheet") as? ReportRulesPickerSheet }
        val list = { picker()?.view?.findViewById<RecyclerView>(pdb.app.common.R.id.recyclerView) }
        Start.until("the rules") { (list()?.adapter?.itemCount ?: 0) > 0 }
        val rows = list()!!
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(0).performClick()
        val issue = { picker()?.childFragmentManager?.findFragmentByTag("ReportLocateIssueSheet") as? ReportLocateIssueSheet }
        Start.until("the issue sheet") { issue()?.view != null }
        issue()!!.requireView().findViewById<EditText>(R.id.etReportReason).setText("repeated ads")
        issue()!!.requireView().findViewById<View>(R.id.common_submit).performClick()
        Start.until("the report sent and the sheets closed") { server.store.reports.isNotEmpty() && picker() == null }
        assertEquals(listOf("1" to "repeated ads"), server.store.reports.map { it["ruleID"] to it["reason"] })
        assertEquals("t1", server.store.reports.single()["sourceID"])

        postMenu(board).findViewById<View>(R.id.common_block).performClick()
        Start.until("the block alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.common_ok).performClick()
        Start.until("the block on the server") { ("u3" to "u1") in server.store.blocks }
        board.finish()
    }

    /** A post its author deleted after the board listed it: the server refuses its report's rules, the sheet shows its error state with none to pick, and nothing is reported. */
    @Test
    fun aDeletedPostCannotBeReported() {
        val board = boardWithPost(server)
        server.store.posts.getValue("t1").deleted = true
        postMenu(board).findViewById<View>(R.id.common_report).performClick()
        val picker = { board.supportFragmentManager.findFragmentByTag("ReportRulesPickerSheet") as? ReportRulesPickerSheet }
        Start.until("the error state") { picker()?.view?.findViewById<StateLayout>(pdb.app.common.R.id.stateLayout)?.currentState == LoadState.ERROR }
        assertNull(picker()!!.requireView().findViewById<RecyclerView>(pdb.app.common.R.id.recyclerView).adapter)
        assertTrue(server.store.reports.isEmpty())
        board.finish()
    }

    /** The comment left with a reaction on a character, reported as its screen's menu does: the picker offers the rules for it. */
    @Test
    fun aReactionsCommentOffersTheRules() {
        Start.screen(server, "cleo@example.test")
        runBlocking { ApiProvider.create(ProfileReactionApi::class.java).addReaction("p1", ReactionBody("love", "Spot on")) }
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ReportRulesPickerSheet.show(screen.supportFragmentManager, GroupType.PROFILE_REACTION, server.store.reactions.single().id)
        val picker = { screen.supportFragmentManager.findFragmentByTag("ReportRulesPickerSheet") as? ReportRulesPickerSheet }
        Start.until("the rules") { (picker()?.view?.findViewById<RecyclerView>(pdb.app.common.R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0 }
    }
}
