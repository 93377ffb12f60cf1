package pdb.app.profilebase.comment

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.repo.analysis.ProfileAnalysis
import unnamed.LoadState2
import unnamed.SendResult

/** B7: the analysis screen (route /comment/detail) opens with its text; a reply sent on it is listed under it. */
class AnalysisThreadTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server)
    }

    @Test
    fun openAnalysisAndReply() {
        val activity = Start.launch(Intent(app, CommentDetailActivity::class.java).putExtra("id", "an1").putExtra("profileId", "p1")) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<CommentDetailFragment>().single()
        val viewModel = screen.viewModel
        Start.until("analysis") { viewModel.detailFlow.value.state == LoadState2.SUCCESS }
        Start.idle()
        val shown = activity.findViewById<TextView>(pdb.app.profilebase.R.id.tvCommentContent)
        assertEquals("Her plans have plans. Classic Ni-Te.", shown.text.toString())

        viewModel.sendComment(SendResult(SendInfo("p1", "an1", content = "Agreed, textbook Ni."), null))
        val replies = screen.commentsAdapter
        Start.until("reply listed") { (0 until replies.itemCount).any { (replies.getItem(it) as? ProfileAnalysis)?.content == "Agreed, textbook Ni." } }
    }
}
