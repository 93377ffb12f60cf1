/*
 * Drives the edit-analysis activity the way a user would, then checks the result against the
 * server. It starts the activity directly with the profile id "p1" as an extra and finds its
 * single form fragment. It taps the top bar's confirm twice, first with an empty field and then
 * with typed text. It reads the saved text back through the repository, then makes a second,
 * separate view model to hit the per-profile limit.
 */
package pdb.app.profilebase.analysis

import android.app.Application
import android.content.Intent
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.profilebase.R
import unnamed.AnalysisRepository
import unnamed.LoadState

/** The edit-analysis screen refuses an empty analysis, posts what is typed and closes; a second analysis is refused by the limit check. */
class EditAnalysisTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server)
    }

    @Test
    fun writeAnalysisThenLimitRefusesSecond() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The "profileId" extra is the only input the screen gets; the later listing and the
        // second submission both use the same "p1".
        val activity = Start.launch(Intent(app, EditAnalysisActivity::class.java).putExtra("profileId", "p1"))
        val form = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<AnalysisAddOrEditFragment>().single()
        // With the text field still empty, confirm must fail in the form's view model rather than
        // close the screen.
        activity.findViewById<android.view.View>(pdb.app.base.R.id.appTopBarConfirm).performClick()
        Start.until("the empty analysis refused") { form.viewModel.detailFlow.value.state == LoadState.ERROR }
        // The refusal leaves the screen open, so the same activity can be filled and confirmed
        // again.
        assertFalse(activity.isFinishing)
        activity.findViewById<EditText>(R.id.c).setText("Plans ten moves ahead, so INTJ.")
        activity.findViewById<android.view.View>(pdb.app.base.R.id.appTopBarConfirm).performClick()
        Start.until("screen closed") { activity.isFinishing }
        // Reads the analyses of "p1" back through the repository, so the check covers what the
        // server stored and not what the screen shows.
        val listed = runBlocking { AnalysisRepository().listAnalyses("p1", "new", "all", null) }
        assertTrue(listed.data.results.any { it.content == "Plans ten moves ahead, so INTJ." })

        // A fresh view model, apart from any screen, submits for the same profile that now already
        // holds this user's analysis.
        val viewModel = AnalysisVoteEditMainViewModel()
        viewModel.submitAnalysis("p1", null, "A second one")
        Start.until("limit refusal") { viewModel.detailFlow.value.state == LoadState.ERROR }
    }
}
