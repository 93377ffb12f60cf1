package pdb.app.search

import android.app.Application
import pdb.app.Start
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.search.result.SearchRepository
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.LoadState2
import unnamed.TopProfileLists
import unnamed.TopProfiles

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @After
    fun tearDown() = server.shutdown()

    /** C1: the top search lists matching profiles and profile lists; a list search pages; an empty query asks nothing. */
    @Test
    fun globalSearchFindsProfilesAndProfileLists() = runBlocking {
        val repo = SearchRepository("u1")
        repo.searchTopResults("ar")
        val top = repo.searchResultFlow.value
        assertEquals(LoadState2.NONE, top.loadState)
        val profiles = top.cells!!.filterIsInstance<TopProfiles>().single().profiles
        assertTrue(profiles.size > 1)
        assertTrue(top.cells!!.filterIsInstance<TopProfileLists>().single().profileLists.isNotEmpty())

        val lists = repo.searchSubCategories("The").single()
        assertEquals(listOf("The Long Orbit", "The Salt Road Saga"), lists.subCategories!!.map { it.name })

        assertNull(repo.searchSubCategories("").single().subCategories)
        assertEquals(listOf("ar"), repo.addRecentSearch("ar"))
    }
}
