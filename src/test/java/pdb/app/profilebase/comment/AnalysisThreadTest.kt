package pdb.app.profilebase.comment

import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.repo.analysis.ProfileAnalysis
import unnamed.LoadState2
import unnamed.SendResult

/** B7: an analysis opens with its text; a reply sent on it is listed under it. */
class AnalysisThreadTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server)
    }

    @Test
    fun openAnalysisAndReply() {
        val viewModel = CommentDetailViewModel()
        viewModel.initData("p1", "an1", null)
        Start.until("analysis") { viewModel.detailFlow.value.state == LoadState2.SUCCESS }
        assertEquals("Her plans have plans. Classic Ni-Te.", viewModel.detailFlow.value.result!!.content)

        viewModel.sendComment(SendResult(SendInfo("p1", "an1", content = "Agreed, textbook Ni."), null))
        Start.until("reply sent") { viewModel.commentStatusFlow.value?.result != null }

        val page = runBlocking { viewModel.loadMore().toList() }.last()
        assertEquals(listOf("Agreed, textbook Ni."), page.items!!.map { (it as ProfileAnalysis).content })
    }
}
