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
import pdb.app.base.router.Router
import org.robolectric.Shadows.shadowOf
import pdb.app.repo.analysis.ProfileAnalysis
import unnamed.LoadState2
import unnamed.SendResult

/** B7: the analysis screen (route /comment/detail) opens with its text; a reply sent on it is listed under it; a reply's own screen (/comment/reply/detail) lists the replies to it. */
class AnalysisThreadTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server)
    }

    @Test
    fun openAnalysisAndReply() {
        Router.toAnalysis("an1", "p1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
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

    @Test
    fun openReplyOfReply() {
        server.store.analysisReplies["ar1"] = stubserver.Reply("ar1", "an1", "p1", "u1", "Ni-Te for sure.", null, null)
        server.store.analysisReplies["ar2"] = stubserver.Reply("ar2", "an1", "p1", "u1", "Or Ti-Ne?", null, "ar1")
        Router.toAnalysisReply("ar1", "an1", "p1")
        val screen = (Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<CommentReplyDetailFragment>().single()
        val replies = screen.commentsAdapter
        fun listed(text: String) = (0 until replies.itemCount).any { (replies.getItem(it) as? ProfileAnalysis)?.content == text }
        Start.until("the reply's replies") { listed("Or Ti-Ne?") }
        screen.viewModel.sendComment(SendResult(SendInfo("p1", "an1", "ar1", "Ni first, then Te."), null))
        Start.until("new reply listed") { listed("Ni first, then Te.") }
    }
}
