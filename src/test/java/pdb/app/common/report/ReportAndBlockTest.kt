package pdb.app.common.report

import pdb.app.AppTest
import pdb.app.Start
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import pdb.app.base.R
import unnamed.ApiProvider
import unnamed.PostService
import unnamed.ReportSource
import unnamed.UserRepository
import unnamed.onBlockConfirmClick

/** K3: report a post through the rule picker and the issue sheet, then block its author. */
class ReportAndBlockTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        val data = Start.signIn(server, "cleo@example.test")
    }

    @Test
    fun reportAPostThenBlockItsAuthor() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ReportRulesPickerSheet.show(activity.supportFragmentManager, ReportSource.POST, "t1")
        val picker = { activity.supportFragmentManager.findFragmentByTag("ReportRulesPickerSheet") as? ReportRulesPickerSheet }
        val list = { picker()?.view?.findViewById<RecyclerView>(pdb.app.common.R.id.recyclerView) }
        Start.until { (list()?.adapter?.itemCount ?: 0) > 0 }
        val rows = list()!!
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(0).performClick()
        val issue = { picker()?.childFragmentManager?.findFragmentByTag("ReportLocateIssueSheet") as? ReportLocateIssueSheet }
        Start.until { issue()?.view != null }
        issue()!!.requireView().findViewById<EditText>(R.id.etReportReason).setText("repeated ads")
        issue()!!.requireView().findViewById<View>(R.id.common_submit).performClick()
        Start.until { server.store.reports.isNotEmpty() && picker() == null }
        assertEquals(listOf("1" to "repeated ads"), server.store.reports.map { it["ruleID"] to it["reason"] })
        assertEquals("t1", server.store.reports.single()["sourceID"])

        val post = runBlocking { ApiProvider.create(PostService::class.java).getPost("b1", "t1") }.data!!.post!!
        val button = View(activity).apply { id = R.id.common_ok }
        onBlockConfirmClick(ReportRulesViewModel(), UserRepository(), post, button)
        Start.until { ("u3" to "u1") in server.store.blocks }
        assertTrue(("u3" to "u1") in server.store.blocks)
    }
}
