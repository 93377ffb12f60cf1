package pdb.app.search

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.base.common.ActivityCallBack
import pdb.app.profilebase.category.CategoryActivity
import pdb.app.repo.category.RecommendCategory
import pdb.app.search.result.CategoryClickAction
import pdb.app.search.result.RecordClickAction
import pdb.app.search.result.SearchRepository
import pdb.app.search.result.SearchingResultActivity
import pdb.app.search.result.SearchingResultFragment
import pdb.app.search.result.top.TopResultAdapter
import unnamed.ApiProvider
import unnamed.LoadState
import unnamed.RecommendedKeyword
import unnamed.TopProfileLists
import unnamed.TopProfiles

class SearchTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    /** The top search lists matching profiles and profile lists; a list search pages; an empty query asks nothing; the history keeps the newest searches. */
    @Test
    fun globalSearchFindsProfilesAndProfileLists() = runBlocking {
        val repo = SearchRepository("u1")
        repo.searchTopResults("ar")
        val top = repo.searchResultFlow.value
        assertEquals(LoadState.NONE, top.loadState)
        val profiles = top.cells!!.filterIsInstance<TopProfiles>().single().profiles
        assertTrue(profiles.size > 1)
        assertTrue(top.cells!!.filterIsInstance<TopProfileLists>().single().profileLists.isNotEmpty())

        val lists = repo.searchSubCategories("The").single()
        assertEquals(listOf("The Long Orbit", "The Salt Road Saga"), lists.subCategories!!.map { it.name })

        assertNull(repo.searchSubCategories("").single().subCategories)
        assertEquals(listOf("ar"), repo.addRecentSearch("ar"))
        // The history keeps the four newest, newest first, also once read again on the next visit.
        listOf("b", "c", "d").forEach { repo.addRecentSearch(it) }
        val next = SearchRepository("u1")
        assertEquals(listOf("d", "c", "b", "ar"), next.loadRecentSearches())
        assertEquals(listOf("e", "d", "c", "b"), next.addRecentSearch("e"))
    }

    /** The search screen, opened by its route's activity with a word, shows the profiles found in its top tab; its start view the hot searches, category tiles and planets; typing shows the server's suggestions, and one tapped is searched; a category tile opens its category. */
    @Test
    fun searchScreenShowsTopResults() {
        Start.signIn(server, "ann@example.test")
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: routes read the activity on screen
        val activity = Start.launch(Intent(app, SearchingResultActivity::class.java).putExtra("hotWord", "ar")) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<SearchingResultFragment>().single()
        fun adapterIn(v: View?): TopResultAdapter? = (v as? RecyclerView)?.adapter as? TopResultAdapter
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { adapterIn(g.getChildAt(it)) } }
        val top = { adapterIn(screen.childFragmentManager.findFragmentByTag("f0")?.view) }
        Start.until("top results shown") { top()?.snapshotItems()?.any { it is TopProfiles } == true }
        assertTrue(top()!!.snapshotItems().filterIsInstance<TopProfiles>().single().profiles.isNotEmpty())
        // The start view holds the server's hot queries, the category tiles and the planets.
        val starter = screen.binding.horizontalScroll
        Start.until("hot searches, category tiles and planets") { starter.state.hotSearches.isNotEmpty() && starter.state.recommendCategories.isNotEmpty() && starter.state.planetsData != null }
        assertTrue(starter.state.recommendCategories.any { it is RecommendCategory })
        assertTrue(starter.state.showPlants && starter.state.planetsData!!.results!!.size > 1)

        screen.binding.searchInput.editText.setText("Mar")
        val suggestions = (screen.binding.rvResult.adapter as ConcatAdapter).adapters.first() as TopResultAdapter
        Start.until("suggestions shown") { suggestions.snapshotItems().isNotEmpty() }
        assertEquals(RecommendedKeyword("Mara Quill"), suggestions.snapshotItems().first())
        Start.idle()
        screen.binding.rvResult.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layoutRecommend).performClick()
        Start.until("suggestion searched") { top()?.snapshotItems()?.filterIsInstance<TopProfiles>()?.singleOrNull()?.profiles?.size == 1 }
        assertEquals("Mara Quill", screen.binding.searchInput.editText.text.toString())
        assertTrue("no suggestions over the results", suggestions.snapshotItems().isEmpty())
        screen.binding.searchInput.editText.setText("")
        Start.until("suggestions cleared") { suggestions.snapshotItems().isEmpty() }
        // A recent search tapped is searched with no suggestions over its results.
        RecordClickAction(starter, "Mar")()
        Start.until("the recent search searched") { screen.viewModel.topResult().value.let { it.query == "Mar" && it.loadState == LoadState.NONE } }
        Start.idle()
        assertTrue("no suggestions over a recent search's results", suggestions.snapshotItems().isEmpty())

        CategoryClickAction(starter, starter.state.recommendCategories.filterIsInstance<RecommendCategory>().first())()
        assertEquals(CategoryActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
