package pdb.app.profilebase.category

import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import android.widget.TextView
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.router.Router
import org.robolectric.Shadows.shadowOf
import pdb.app.base.common.ActivityCallBack
import pdb.app.profilebase.R
import unnamed.CategoryHeader

/** The all-categories screen opens from its route and lays the categories out under their group header; one category opens with its profiles. */
class AllCategoriesScreenTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server)
    }

    @Test
    fun screenListsCategoriesUnderTheirHeader() {
        Router.toAllCategory()
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        Start.until("categories listed") { (list.adapter?.itemCount ?: 0) > 1 }
        val adapter = list.adapter as CategoryGridAdapter
        assertEquals(CategoryHeader("For you", null), adapter.getItemAt(0))
    }

    /** One category opens from its route with its name and its profiles. */
    @Test
    fun categoryScreenListsItsProfiles() {
        // As App does: the resumed activity is what the banner is sized for.
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        Router.toCategory("c1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<CategoryFragment>().single()
        val root = screen.requireView() as ViewGroup
        val list = root.getChildAt(1) as RecyclerView
        Start.until("profiles listed") { (list.adapter?.itemCount ?: 0) > 0 }
        val title = (root.getChildAt(0) as ViewGroup).getChildAt(1) as TextView
        Start.until("category named") { title.text.toString() == "Movies" }
    }
}
