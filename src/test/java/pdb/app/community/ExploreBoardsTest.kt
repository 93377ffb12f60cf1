/*
 * Routes to the explore screen after sign-in, then reads the board names from the rows the boards
 * list has laid out, first waiting for the default tab's boards and then, after the second tab is
 * tapped, for the server's subcategory boards.
 */
package pdb.app.community

import android.app.Application
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.profilebase.R

/** The explore-boards screen from its route lists the boards of the default type, then of the tab tapped. */
class ExploreBoardsTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
        Start.signIn(server, "ann@example.test")
    }

    @Test
    fun screenListsTheBoardsOfTheTabChosen() {
        Router.toExploreBoard()
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val tabs = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val boards = activity.findViewById<RecyclerView>(R.id.rvBoards)
        // Only laid-out rows are children, so this yields a leading run of the list; rows without
        // a name view are skipped.
        fun shown() = (0 until boards.childCount).mapNotNull { boards.getChildAt(it).findViewById<TextView>(R.id.tvName)?.text?.toString() }
        Start.until("general boards shown") { shown() == listOf("General", "Introductions") }

        // Index 1 is the second tab.
        tabs.getChildAt(1).performClick()
        val works = server.store.boards.values.filter { it.source == "subcategory" }.map { it.name }
        // Matching against just as many leading names allows for rows not yet laid out; the
        // non-empty check stops an empty list matching take(0).
        Start.until("boards of the second tab shown") { shown() == works.take(shown().size) && shown().isNotEmpty() }
        assertEquals(works.first(), shown().first())
    }
}
