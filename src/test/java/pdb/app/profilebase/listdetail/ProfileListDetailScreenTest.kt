package pdb.app.profilebase.listdetail

import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.router.Router
import org.robolectric.Shadows.shadowOf
import pdb.app.repo.profile.Profile
import pdb.app.Screen
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import pdb.app.profilebase.onlines.OnlineUserInterestDetailsActivity

/** The subcategory screen opens from its route, lists the subcategory's profiles in its first tab, and shares, saves and shows its wiki from the screen. */
class ProfileListDetailScreenTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server)
    }

    @Test
    fun screenListsProfilesOfTheSubcategory() {
        // Two more people saved the subcategory: four are online, one past the three tiles.
        listOf("dee", "eli").forEach { Start.member(server, it, "$it@example.test").saved += "s1" }
        Router.toSubcategory("s1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ProfileListDetailFragment>().single()
        val pager = { screen.childFragmentManager.findFragmentByTag("f0") as? ProfileListDetailFragment.ProfilesPager }
        Start.until("profiles listed") { pager()?.items()?.isNotEmpty() == true }
        assertEquals(setOf("Mara Quill", "Tobias Wren"), pager()!!.items().filterIsInstance<Profile>().map { it.name }.toSet())
        // Each card shows its profile's type.
        Start.until("the types on the cards") { listOf("INTJ", "ESFP").all { Screen.node(pager()!!.view, it) != null } }

        // I (no feeling status set) see the online users; the see-more tile opens their list.
        fun more() = Screen.nodes(screen.binding.onlineUsers).firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("arrow") == true }
        Start.until("the online users") { more() != null }
        more()!!.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(OnlineUserInterestDetailsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The top bar's share action offers the subcategory's link from the server; its save action saves it there.
        Start.until("share link") { screen.viewModel.keyword?.endsWith("/s/subcategory/s1") == true }
        screen.binding.appTopBar.findViewById<View>(pdb.app.base.R.id.appBarShare).performClick()
        Start.idle()
        val sheet = screen.parentFragmentManager.findFragmentByTag("ShareToSheet")!!
        assertEquals(screen.viewModel.keyword, sheet.requireArguments().getString("shareUrl"))
        screen.saveButton!!.performClick()
        Start.until("saved on the server") { "s1" in server.store.users.values.first { it.email == "ann@example.test" }.saved }

        // The wiki opens in full in its sheet.
        screen.binding.tvWiki.performClick()
        Start.idle()
        val wiki = screen.childFragmentManager.findFragmentByTag("ShowWikiDetailFragment") as ShowWikiDetailFragment
        assertTrue("the source and report links show their words", listOf(pdb.app.profilebase.R.id.tvSource, pdb.app.profilebase.R.id.tvReport).all { wiki.requireView().findViewById<android.widget.TextView>(it).text.isNotEmpty() })
    }
}
