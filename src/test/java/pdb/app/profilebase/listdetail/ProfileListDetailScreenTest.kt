package pdb.app.profilebase.listdetail

import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.repo.profile.Profile

/** B4: the subcategory screen opens from its route's activity and lists the subcategory's profiles in its first tab. */
class ProfileListDetailScreenTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server)
    }

    @Test
    fun screenListsProfilesOfTheSubcategory() {
        val activity = Start.launch(Intent(app, ProfileListDetailActivity::class.java).putExtra("id", "s1")) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ProfileListDetailFragment>().single()
        val pager = { screen.childFragmentManager.findFragmentByTag("f0") as? ProfileListDetailFragment.ProfilesPager }
        Start.until("profiles listed") { pager()?.items()?.isNotEmpty() == true }
        assertEquals(setOf("Mara Quill", "Tobias Wren"), pager()!!.items().filterIsInstance<Profile>().map { it.name }.toSet())
    }
}
