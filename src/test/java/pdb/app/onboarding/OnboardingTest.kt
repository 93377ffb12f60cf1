package pdb.app.onboarding

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import unnamed.CategoryState
import unnamed.GenderState
import android.content.Intent
import android.net.Uri
import pdb.app.App
import pdb.app.LauncherActivity
import pdb.app.base.router.Router
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import pdb.app.repo.auth.UserOnboarding

/** A4: the onboarding steps a user still needs, each sent to the server, then the flow ends. */
class OnboardingTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server, "ada@example.test")
        UserContext.current().ensureUserInfo()
    }

    @Test
    fun genderAndInterestsAreSentAndTheFlowEnds() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(app, OnboardingActivity::class.java)
            .putExtra("userOnboarding", UserOnboarding(needBirthYearRecording = false, needGenderRecording = true, needProfileEditing = false, needInterestsSelecting = true))
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        val vm = activity.viewModel
        Start.until { vm.uiStateFlowView.value.prePagers != null }
        repeat(3) { vm.onIntroNext() }
        Start.until { vm.uiStateFlowView.value.pageState is GenderState }

        vm.setGenderClick("male", "female")
        vm.continueOnboarding(activity)
        Start.until { (vm.uiStateFlowView.value.pageState as? CategoryState)?.categories?.isNotEmpty() == true }
        assertEquals("male", server.store.user("u1").gender)

        val categories = (vm.uiStateFlowView.value.pageState as CategoryState).categories
        vm.toggleCategory(categories[0])
        vm.toggleCategory(categories[1])
        vm.continueOnboarding(activity)
        Start.until { activity.isFinishing }
        assertEquals(listOf(categories[0].id, categories[1].id), server.store.user("u1").categoryIds)
        assertTrue(activity.isFinishing)
    }

    /** A5: the check-in link opens the check-in over home; its planet picker votes the picked type as the user's own; the screen then offers "next". */
    @Test
    @Config(application = App::class)
    fun checkInVotesThePickedPlanet() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        server.store.user(UserContext.currentUserId()).apply { birthYear = 1990; gender = "female"; isNewUser = false; categoryIds = listOf("1") }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app" + Router.ONBOARDING_PLANT_CHECK_IN), app, LauncherActivity::class.java)
        val activity = Start.launch(link)
        activity.findViewById<View>(R.id.tvCheckIn).performClick()
        val screen = (activity as OnboardingPlantCheckInActivity).supportFragmentManager.findFragmentByTag("PlanetCheckInFragment")!!
        var sheet: PickPlantSheet? = null
        Start.until("the planets") {
            sheet = screen.childFragmentManager.findFragmentByTag("PickPlantSheet") as PickPlantSheet?
            (sheet?.view?.findViewById<RecyclerView>(R.id.rvPlants)?.adapter?.itemCount ?: 0) > 0
        }
        val list = sheet!!.requireView().findViewById<RecyclerView>(R.id.rvPlants)
        val plants = list.adapter as PlantsAdapter
        sheet!!.onItemClick(plants, list, (0 until plants.itemCount).first { plants.getItem(it).personality == "INTJ" })
        Start.until("the vote") { server.store.user(UserContext.currentUserId()).mbti == "INTJ" }
        Start.until("next") { activity.findViewById<View>(R.id.btnNext).visibility == View.VISIBLE }
    }
}
