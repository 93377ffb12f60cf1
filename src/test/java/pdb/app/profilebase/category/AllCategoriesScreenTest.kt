package pdb.app.profilebase.category

import android.app.Application
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Start
import pdb.app.profilebase.R
import stubserver.StubServer
import unnamed.CategoryHeader

/** B3: the all-categories screen opens from its route's activity and lays the categories out under their group header. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AllCategoriesScreenTest {

    @get:Rule
    val server = StubServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server)
    }

    @Test
    fun screenListsCategoriesUnderTheirHeader() {
        val activity = Start.launch(Intent(app, AllCategoriesActivity::class.java))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        Start.until("categories listed") { (list.adapter?.itemCount ?: 0) > 1 }
        val adapter = list.adapter as CategoryGridAdapter
        assertEquals(CategoryHeader("For you", null), adapter.getItemAt(0))
    }
}
