package pdb.app.search

import android.app.Application
import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.common.CategorySearchContext
import pdb.app.search.bean.SearchProfileV2
import pdb.app.search.result.SearchingResultActivity
import pdb.app.search.result.SearchingResultFragment
import pdb.app.search.result.SearchingResultViewModel

/** C2: a search inside a category finds only that category's profiles, and raises the premium banner; a global one does not. */
class ScopedSearchTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server, "ada@example.test")
    }

    @Test
    fun categoryScopedProfileSearch() {
        val viewModel = SearchingResultViewModel()
        viewModel.setSearchContext(CategorySearchContext("c2", "Anime", null))
        assertTrue(viewModel.advanceSearchState().value)
        viewModel.search("a")
        val scoped = runBlocking { viewModel.loadProfiles().toList() }.last()
        assertEquals(setOf("Hana Oboro", "Kai Tsuru"), scoped.items!!.filterIsInstance<SearchProfileV2>().map { it.name }.toSet())

        viewModel.clearSearchContext()
        assertFalse(viewModel.advanceSearchState().value)
        viewModel.initProfileSearch()
        val global = runBlocking { viewModel.loadProfiles().toList() }.last()
        assertTrue(global.items!!.filterIsInstance<SearchProfileV2>().map { it.name }.containsAll(listOf("Mara Quill", "Hana Oboro")))
    }

    /**
     * C2: a user without premium who searches inside a category gets the premium view over the results, with its two ways in,
     * and the premium banner;
     * the start view names the user's type in the context, and two backspaces on the empty input leave the context.
     */
    @Test
    fun scopedSearchScreenShowsThePremiumViewToAUserWithoutPremium() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(app, SearchingResultActivity::class.java).putExtra("searchContext", CategorySearchContext("c2", "Anime", null))
        val activity = Start.launch(intent) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<SearchingResultFragment>().single()
        Start.until("premium view shown") { screen.advanceSearchView?.parent != null }
        assertTrue(screen.advanceSearchView!!.onWatchAdClick != null && screen.advanceSearchView!!.onGetPremiumClick != null)
        Start.until("premium banner filled") { screen.binding.premiumBannerView.getState().value != null }
        assertTrue(screen.binding.premiumBannerView.isShown && !screen.binding.premiumBannerView.getState().value!!.premiumBannerData.isProUser)
        val starter = screen.binding.horizontalScroll
        Start.until("the user's type in the start view") { starter.state.mbti == "INTJ" && starter.state.myMBTI == "INTJ" }
        assertTrue(starter.state.searchContextName == "Anime" && !starter.state.showPlants)
        repeat(2) { screen.binding.searchInput.editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) }
        assertTrue(starter.state.searchContextName == null && starter.state.showPlants)
    }
}
