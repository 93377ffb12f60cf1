package pdb.app.search

import android.app.Application
import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.compose.ui.semantics.SemanticsActions
import androidx.core.view.isVisible
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxFullscreenAd
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Screen
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.wording.R as WordingR
import unnamed.AdUnit
import unnamed.Analytics2
import unnamed.LoadState
import pdb.app.Start
import pdb.app.base.common.CategorySearchContext
import pdb.app.search.bean.SearchProfileV2
import pdb.app.search.result.SearchingResultActivity
import pdb.app.search.result.SearchingResultFragment
import pdb.app.search.result.SearchingResultViewModel
import unnamed.RecommendedKeyword
import unnamed.TopRecommendProfile

/** A search inside a category finds only that category's profiles and suggests its own subcategories, and raises the premium banner; a global one does not. */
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
        // The list under the input holds the scoped search's profiles (its category's), not the top search's sections.
        val instant = { runBlocking { viewModel.loadTopResults().first() } }
        Start.until("the scoped profiles under the input") { instant().isNotEmpty() }
        assertEquals(setOf("Hana Oboro", "Kai Tsuru"), instant().map { (it as TopRecommendProfile).title() }.toSet())
        viewModel.onQueryChanged("a")
        Start.until("the category's suggestions") { viewModel.topResults().value.isNotEmpty() }
        assertEquals(listOf(RecommendedKeyword("Lantern Academy")), viewModel.topResults().value)

        viewModel.clearSearchContext()
        assertFalse(viewModel.advanceSearchState().value)
        viewModel.initProfileSearch()
        val global = runBlocking { viewModel.loadProfiles().toList() }.last()
        assertTrue(global.items!!.filterIsInstance<SearchProfileV2>().map { it.name }.containsAll(listOf("Mara Quill", "Hana Oboro")))
        // A global search has no list under the input, and its load-more runs no top search again (whose LOADING is the top page's spinner).
        viewModel.search("ar")
        Start.until("the global top search") { viewModel.topResult().value.let { it.query == "ar" && it.loadState == LoadState.NONE } }
        viewModel.loadMoreTopResults()
        assertEquals("no second top search", LoadState.NONE, viewModel.topResult().value.loadState)
        assertTrue(instant().isEmpty())
    }

    /** Types [query] into the search input and presses enter, as a user submits a search. */
    private fun search(screen: SearchingResultFragment, query: String) {
        screen.binding.searchInput.editText.setText(query)
        screen.binding.searchInput.editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * Opened from home by the search route with a category: a user without premium gets the premium view, with its two
     * ways in, and the premium banner; the view covers a search that finds nothing (not one that finds something), and
     * watching the rewarded ad (home's ad manager) lifts it;
     * the start view names the user's type in the context, and two backspaces on the empty input leave the context.
     */
    @Test
    @Config(application = App::class)
    fun scopedSearchScreenShowsThePremiumViewToAUserWithoutPremium() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java))
        Router.toSearch(home, null, null, searchContext = CategorySearchContext("c2", "Anime", null))
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<SearchingResultFragment>().single()
        Start.until("premium view added") { screen.advanceSearchView?.parent != null }
        val premium = screen.advanceSearchView!!
        assertTrue(premium.onWatchAdClick != null && premium.onGetPremiumClick != null && !premium.isVisible)
        Start.until("premium banner filled") { screen.binding.premiumBannerView.getState().value != null }
        assertTrue(screen.binding.premiumBannerView.isShown && !screen.binding.premiumBannerView.getState().value!!.premiumBannerData.isProUser)
        val starter = screen.binding.horizontalScroll
        Start.until("the user's type in the start view") { starter.state.mbti == "INTJ" && starter.state.myMBTI == "INTJ" }
        assertTrue(starter.state.searchContextName == "Anime" && !starter.state.showPlants)

        search(screen, "zzz")
        Start.until("the premium view over a search that found nothing") { premium.isVisible }
        search(screen, "Hana")
        Start.until("a search that found something") { screen.viewModel.topResult().value.loadState == LoadState.NONE }
        assertFalse(premium.isVisible)
        search(screen, "zzz")
        Start.until("the premium view again") { premium.isVisible }
        MaxFullscreenAd.fills = true   // the network has an ad
        MaxFullscreenAd.shown.clear()
        val watchAd = Screen.node(premium, app.getString(WordingR.string.search_advance_search_with_ad_v2))!!
        generateSequence(watchAd) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the rewarded ad") { AdUnit.MAX_REWARDED.id in MaxFullscreenAd.shown }
        Start.rewardAd(MaxReward("advanced search", 1))
        Start.until("the premium view lifted") { premium.parent == null && screen.advanceSearchView == null }
        MaxFullscreenAd.fills = false

        screen.binding.searchInput.editText.setText("")
        repeat(2) { screen.binding.searchInput.editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) }
        assertTrue(starter.state.searchContextName == null && starter.state.showPlants)
        activity.finish()
        home.finish()
    }

    /** A premium user's search inside a category that finds nothing shows no premium view. */
    @Test
    fun aPremiumUserGetsNoPremiumView() {
        server.store.user("u1").isPro = true
        UserContext.requestRefresh()
        Start.until("the user premium") { UserContext.getCurrent()?.ensureUserInfo()?.value?.isProUser() == true }
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(app, SearchingResultActivity::class.java).putExtra("searchContext", CategorySearchContext("c2", "Anime", null))
        val activity = Start.launch(intent) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<SearchingResultFragment>().single()
        Start.until("the premium banner of a premium user") { screen.binding.premiumBannerView.getState().value?.premiumBannerData?.isProUser == true }
        search(screen, "zzz")
        Start.until("nothing found") { screen.viewModel.topResult().value.loadState == LoadState.EMPTY }
        Start.idle()
        assertNull(screen.advanceSearchView)
        activity.finish()
    }
}
