package pdb.app.profilebase.listdetail

import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.repo.profile.Profile
import unnamed.LoadState2

/** B4: a subcategory's detail and profiles load; saving it sticks on the server. */
class ProfileListDetailTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server)
    }

    @Test
    fun subcategoryDetailProfilesAndSave() {
        val viewModel = ProfileListDetailViewModel()
        viewModel.submitSearch("s1")
        Start.until("subcategory detail") { viewModel.subCategoryFlow.value.state == LoadState2.SUCCESS }
        assertEquals("Harbor Lights (2019)", viewModel.title)

        val pages = runBlocking { viewModel.profilesFlow("s1").toList() }
        assertEquals(setOf("Mara Quill", "Tobias Wren"), pages.last().items!!.filterIsInstance<Profile>().map { it.name }.toSet())

        viewModel.saveSubCategory(viewModel.subCategoryFlow.value.result!!)
        Start.until("saved") { viewModel.loadFlow.value == LoadState2.SUCCESS }
        val again = ProfileListDetailViewModel()
        again.submitSearch("s1")
        Start.until("reloaded") { again.subCategoryFlow.value.state == LoadState2.SUCCESS }
        assertTrue(again.subCategoryFlow.value.result!!.beenSavedByMe())
    }
}
