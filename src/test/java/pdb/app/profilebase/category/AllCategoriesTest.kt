package pdb.app.profilebase.category

import android.app.Application
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.repo.category.RecommendCategory
import stubserver.StubServer
import unnamed.CategoryHeader
import unnamed.LoadState2

/** B3: all categories load as a group header followed by that group's categories. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AllCategoriesTest {

    @get:Rule
    val server = StubServer()

    @Before
    fun setUp() {
        Start.screen(server)
    }

    @Test
    fun allCategoriesListUnderTheirGroupHeader() {
        val viewModel = AllCategoriesViewModel()
        Start.until { viewModel.state.value.state == LoadState2.SUCCESS }
        val items = viewModel.state.value.result!!
        assertEquals(CategoryHeader("For you", null), items.first())
        assertTrue(items.drop(1).isNotEmpty())
        assertTrue(items.drop(1).all { it is RecommendCategory })
    }
}
