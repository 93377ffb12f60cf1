package pdb.app.personality

import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlinx.coroutines.flow.toList
import pdb.app.base.wigets.filter.FiltersData
import pdb.app.repo.profile.Profile
import unnamed.LoadState
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.personality.widgets.FootersView
import pdb.app.personality.widgets.LearningView
import pdb.app.personality.widgets.QuizzessView
import pdb.app.repo.typology.BannerFooter
import pdb.app.repo.typology.Learning
import pdb.app.repo.typology.LearningData
import pdb.app.repo.typology.LearningResult
import pdb.app.repo.typology.QuizzeBanner
import pdb.app.repo.typology.QuizzeResult
import pdb.app.repo.typology.QuizzesData

/** A personality type page loads its card and filters, and its wall shows profiles of that type. */
class PersonalityPageTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        val data = Start.signIn(server, "ann@example.test")
    }

    @Test
    fun typePageLoadsCardFiltersAndWall() {
        val viewModel = PersonalityViewModel()
        viewModel.load("mbti-INTJ")
        Start.until { viewModel.cardState().value.status == LoadState.SUCCESS && viewModel.filterState().value.status == LoadState.SUCCESS }
        assertNotNull(viewModel.cardState().value.data)
        assertTrue((viewModel.filterState().value.data as FiltersData).filters.orEmpty().isNotEmpty())

        // With the filter cleared the wall shows every profile of the type.
        viewModel.applyFilter(null, null)
        runBlocking { viewModel.pageFlow("mbti-INTJ").toList() }
        val wall = viewModel.profilesState().value.data as List<*>
        assertEquals(listOf("p1"), wall.map { (it as Profile).id })
    }

    @Test
    fun filterPickedWhileAPageLoadsShowsItsOwnProfiles() {
        val viewModel = PersonalityViewModel()
        viewModel.load("mbti-INTJ")
        Start.until { viewModel.filterState().value.status == LoadState.SUCCESS }
        // Anime holds no INTJ profile, Movies holds p1; Movies is picked while Anime's page is in flight.
        viewModel.applyFilter("category", "c2")
        runBlocking {
            val page = async { viewModel.pageFlow("mbti-INTJ").toList() }
            yield()
            viewModel.applyFilter("category", "c1")
            page.await()
        }
        val wall = viewModel.profilesState().value.data as List<*>?
        assertEquals(listOf("p1"), wall?.map { (it as Profile).id })
    }

    @Test
    fun typePageFromItsRouteShowsItsProfiles() {
        val app = RuntimeEnvironment.getApplication()
        // As App does: the resumed activity is what the banner is sized for.
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        Router.toPersonality("mbti-INTJ", "INTJ")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val wall = activity.findViewById<RecyclerView>(R.id.rvResults)
        fun shown() = (0 until wall.childCount).mapNotNull { wall.getChildAt(it).findViewById<TextView>(R.id.tvTitle)?.text?.toString() }
        Start.until("the type's profiles shown") { shown().isNotEmpty() }
        val intj = server.store.profiles.values.filter { it.mbti == "INTJ" }.map { it.name }
        assertEquals(intj, shown())
    }

    /** A later bind with fewer banners shows only their rows: 3 banners give 2 rows, then 1 banner gives 1. */
    @Test
    fun footersShowOnlyTheLatestBannersRows() {
        val footers = FootersView(RuntimeEnvironment.getApplication())
        fun banners(n: Int) = (1..n).map { BannerFooter(null, "b$it", "guideline", null) }
        footers.bindBanners(banners(3))
        footers.bindBanners(banners(1))
        assertEquals(1, footers.childCount)
    }

    /** A later bind with fewer results shows only theirs: title, header and 2 rows twice, then title, header and 1 row. */
    @Test
    fun learningShowsOnlyTheLatestResults() {
        val learning = LearningView(RuntimeEnvironment.getApplication())
        fun result(n: Int) = LearningResult((1..n).map { Learning("l$it", null, null, "l$it") }, "s", null)
        learning.bindData(LearningData(listOf(result(3), result(3)), "t"))
        learning.bindData(LearningData(listOf(result(1)), "t"))
        assertEquals(3, learning.childCount)
    }

    /** A later call with fewer cards shows only theirs: title, header and row twice, then title, header and row. */
    @Test
    fun quizzesShowOnlyTheLatestCards() {
        val quizzes = QuizzessView(RuntimeEnvironment.getApplication())
        val card = QuizzeResult(listOf(QuizzeBanner("d", "q1", null, "pdb://quiz/1", "q1")), "s", null, "quiz")
        quizzes.setData(QuizzesData(listOf(card, card), "t"))
        quizzes.setData(QuizzesData(listOf(card), "t"))
        assertEquals(3, quizzes.childCount)
    }
}
