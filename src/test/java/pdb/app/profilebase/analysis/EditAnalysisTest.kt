package pdb.app.profilebase.analysis

import android.app.Application
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Start
import pdb.app.repo.analysis.AnalysisDetailData
import stubserver.StubServer
import unnamed.LoadState2

/** B6: writing an analysis on a profile adds it to the list; a second one is refused by the limit check. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditAnalysisTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
        Start.signIn(server, "ann@example.test")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun writeAnalysisThenLimitRefusesSecond() {
        val viewModel = AnalysisVoteEditMainViewModel()
        viewModel.submitAnalysis("p1", null, "Plans ten moves ahead, so INTJ.")
        Start.until("analysis saved") { viewModel.detailFlow.value.state == LoadState2.SUCCESS }
        assertEquals("Plans ten moves ahead, so INTJ.", viewModel.listFlow.value.result!!.single().content)

        viewModel.submitAnalysis("p1", null, "A second one")
        Start.until("limit refusal") { viewModel.detailFlow.value.state == LoadState2.ERROR }

        val pages = runBlocking { AnalysisVoteEditMainViewModel().fetchAnalyses("p1").toList() }
        assertTrue(pages.last().items!!.any { (it as AnalysisDetailData).content == "Plans ten moves ahead, so INTJ." })
    }
}
