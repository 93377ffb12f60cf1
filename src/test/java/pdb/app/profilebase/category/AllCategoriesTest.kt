/*
 * Builds the all-categories view model with no screen and waits until its list has loaded, then
 * checks how the list is ordered.
 */
package pdb.app.profilebase.category

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.repo.category.RecommendCategory
import unnamed.CategoryHeader
import unnamed.LoadState

/** All categories load as a group header followed by that group's categories. */
class AllCategoriesTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server)
    }

    @Test
    fun allCategoriesListUnderTheirGroupHeader() {
        val viewModel = AllCategoriesViewModel()
        // The view model starts loading when it is built, so the test only polls for SUCCESS.
        Start.until { viewModel.state.value.state == LoadState.SUCCESS }
        val items = viewModel.state.value.result!!
        assertEquals(CategoryHeader("For you", null), items.first())
        // The header alone does not pass; at least one category must follow it.
        assertTrue(items.drop(1).isNotEmpty())
        assertTrue(items.drop(1).all { it is RecommendCategory })
    }
}
