package pdb.app.user.profile

import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.router.Router
import org.robolectric.Shadows.shadowOf
import unnamed.LoadState2
import unnamed.ProfileAiFriendsRepo

/** B5: a character profile loads from the server with its related profiles; saving it sticks; its screen shows it. */
class ProfileDetailTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server)
    }

    @Test
    fun profileLoadsAndSaves() {
        val viewModel = ProfileDetailViewModel()
        viewModel.loadProfile("p1")
        Start.until("profile from the server") { viewModel.profileDataFlow.value.result?.fromServer == true }
        Start.until("related profiles") { viewModel.relatedStateFlow.value.state == LoadState2.SUCCESS }
        val data = viewModel.profileDataFlow.value.result!!
        assertEquals("Mara Quill", data.profile.name)

        viewModel.updateProfileSave(data)
        assertTrue(viewModel.profileDataFlow.value.result!!.profile.isSavedByMe())
        Start.until("saved on the server") { runBlocking { ProfileAiFriendsRepo().fetchProfileDetail("p1") }.data.profile.isSavedByMe() }
    }

    @Test
    fun screenShowsTheProfile() {
        val app = RuntimeEnvironment.getApplication()
        Router.toProfile("p1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ProfileDetailFragment>().single()
        Start.until("profile shown") { screen.binding.tvUsername.text.toString() == "Mara Quill" }
        Start.until("related profiles shown") { screen.subcategoryAdapter.itemCount + screen.personalityAdapter.itemCount + screen.interestAdapter.itemCount > 0 }
    }
}
