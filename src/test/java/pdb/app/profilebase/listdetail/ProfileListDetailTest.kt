package pdb.app.profilebase.listdetail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.repo.profile.Profile
import unnamed.LoadState

/** A subcategory's detail and profiles load; saving it sticks on the server; an unknown one shows the error. */
class ProfileListDetailTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server)
    }

    @Test
    fun subcategoryDetailProfilesAndSave() {
        val viewModel = ProfileListDetailViewModel()
        viewModel.submitSearch("s1")
        Start.until("subcategory detail") { viewModel.subCategoryFlow.value.state == LoadState.SUCCESS }
        assertEquals("Harbor Lights (2019)", viewModel.title)

        val pages = runBlocking { viewModel.profilesFlow("s1").toList() }
        assertEquals(setOf("Mara Quill", "Tobias Wren"), pages.last().items!!.filterIsInstance<Profile>().map { it.name }.toSet())

        // The screen sees the save's SUCCESS before the state goes back to NONE for the next save.
        val seen = mutableListOf<LoadState>()
        viewModel.viewModelScope.launch { viewModel.loadFlow.collect { seen += it } }
        viewModel.saveSubCategory(viewModel.subCategoryFlow.value.result!!)
        Start.until("saved") { seen.takeLast(2) == listOf(LoadState.SUCCESS, LoadState.NONE) }
        val again = ProfileListDetailViewModel()
        again.submitSearch("s1")
        // The cached copy shows first; the server's answer then brings the saved state.
        Start.until("reloaded saved") { again.subCategoryFlow.value.result?.beenSavedByMe() == true }
    }

    @Test
    fun unknownSubcategoryShowsTheError() {
        val viewModel = ProfileListDetailViewModel()
        viewModel.submitSearch("nope")
        Start.until("error state") { viewModel.subCategoryFlow.value.state == LoadState.ERROR }
        assertEquals(null, viewModel.keyword)
    }
}
