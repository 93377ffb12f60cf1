package pdb.app.search

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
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
        Start.until { viewModel.stateLive.value?.loadState == LoadState.SUCCESS && viewModel.stateLive.value?.greeting != null }
        val state = viewModel.stateLive.value!!
        val sections = state.sectionCards.map { (it as SectionCardData).title }
        assertEquals(listOf("Harbor Lights (2019)", "The Long Orbit", "Lantern Academy", "The Salt Road Saga"), sections)
        assertNotNull(state.greeting)
        assertTrue(state.searchEntrances.orEmpty().size > 1)

        // The whole list came in one page: a further refresh asks for nothing and adds nothing.
        viewModel.refresh()
        Thread.sleep(1000)
        Start.idle()
        assertEquals(4, viewModel.stateLive.value!!.sectionCards.size)
    }
}
