package pdb.app.search

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pdb.app.search.discover.HomeDiscoverFragment
import pdb.app.search.databinding.FragmentHomeDiscoverBinding
import pdb.app.search.discover.DiscoverViewModel
import unnamed.LoadState
import unnamed.SectionCardData

/** B1: the discover tab's sections, greeting and search entrances, through its view model. */
class DiscoverTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server)
    }

    @Test
    fun sectionsGreetingAndEntrancesLoadAndTheLastPageIsNotLoadedTwice() {
        val viewModel = DiscoverViewModel()
        viewModel.refresh()
        // The greeting and search entrances come from calls of their own, which may end after the sections.
        Start.until { viewModel.stateLive.value.let { it?.loadState == LoadState.SUCCESS && it.greeting != null && it.searchEntrances.orEmpty().size > 1 } }
        val state = viewModel.stateLive.value!!
        val sections = state.sectionCards.map { (it as SectionCardData).title }
        assertEquals(listOf("Harbor Lights (2019)", "The Long Orbit", "Lantern Academy", "The Salt Road Saga"), sections)

        // The whole list came in one page: a further refresh asks for nothing and adds nothing.
        viewModel.refresh()
        Thread.sleep(1000)
        Start.idle()
        assertEquals(4, viewModel.stateLive.value!!.sectionCards.size)
    }

    /** B1: the tab's header shortcuts: the search icon opens search, the inbox icon the inbox. */
    @Test
    fun headerSearchAndInboxOpenTheirScreens() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup().get()
        val tab = HomeDiscoverFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        Start.idle()
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        val header: FragmentHomeDiscoverBinding = tab.bindingOf()
        header.ivSearch.performClick()
        assertEquals("pdb.app.search.result.SearchingResultActivity", app.nextStartedActivity?.component?.className)
        header.ivInbox.performClick()
        assertEquals("pdb.app.inbox.InboxActivity", app.nextStartedActivity?.component?.className)
    }
}
