package pdb.app.search

import android.app.Application
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Start
import pdb.app.base.common.CategorySearchContext
import pdb.app.search.bean.SearchProfileV2
import pdb.app.search.result.SearchingResultViewModel
import stubserver.StubServer

/** C2: a search inside a category finds only that category's profiles, and raises the premium banner; a global one does not. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScopedSearchTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
        Start.signIn(server, "ann@example.test")
    }

    @After
    fun tearDown() = server.shutdown()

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
}
