package pdb.app.onboarding

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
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
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pdb.app.HomeActivity
import pdb.app.onboarding.category.CategoryOnboardingViewModel
import pdb.app.onboarding.category.OnboardingCategoryActivity
import pdb.app.repo.auth.OnBoarding
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.BirthState
import unnamed.MbtiState
import unnamed.NameState
import unnamed.ProfilePhotoState
import android.app.Activity
import android.graphics.Bitmap
import java.io.File
import pdb.app.user.setting.CropUploadActivity

/** The onboarding steps a new user still needs, each sent to the server, then home; the interest-category screen. The check-in. */
class OnboardingTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server, "ada@example.test")
        UserContext.current().ensureUserInfo()
    }

    /** A new user's first start goes from home to onboarding; name (an empty one refused), birth date, gender, type and interests each reach the server, then home shows again. */
    @Test
    @Config(application = App::class)
    fun newUserIsOnboardedFromTheLauncherThenHomeShows() {
        val me = server.store.user(Start.signIn(server, "nia@example.test").user.userID)
        val (home, activity) = onboardingFromTheLauncher()
        val vm = activity.viewModel
        Start.until { vm.uiStateFlowView.value.pageState is NameState }
        vm.setName("")
        assertTrue(vm.uiStateFlowView.value.pageState is NameState && !vm.uiStateFlowView.value.nextAction.enabled)
        vm.setName("nia_b")
        Start.until { vm.uiStateFlowView.value.pageState is BirthState }
        assertEquals("nia_b", me.username)

        // An underage date goes on only once confirmed: cancelled, then changed to another underage date, it is asked again.
        fun ageAsks() = ShadowDialog.getShownDialogs().count { it.findViewById<View>(android.R.id.button2) != null }
        val asked = ageAsks()
        vm.updateBirth("5", "2011", true)
        vm.continueOnboarding(activity)
        Start.until("the age confirmation") { ageAsks() == asked + 1 }
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button2).performClick()
        vm.updateBirth("6", "2010", true)
        vm.continueOnboarding(activity)
        Start.until("the age asked again, or the date sent") { ageAsks() == asked + 2 || vm.uiStateFlowView.value.pageState !is BirthState }
        assertTrue(vm.uiStateFlowView.value.pageState is BirthState && me.birthYear != 2010)
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button2).performClick()
        vm.updateBirth("5", "1990", true)
        vm.continueOnboarding(activity)
        Start.until { vm.uiStateFlowView.value.pageState is GenderState }
        assertEquals(1990, me.birthYear)
        vm.setGenderClick("male", "female")
        vm.continueOnboarding(activity)
        Start.until { vm.uiStateFlowView.value.pageState is MbtiState }
        assertEquals("male", me.gender)
        Start.until { (vm.uiStateFlowView.value.pageState as MbtiState).mbtiList.isNotEmpty() }
        vm.selectPersonality((vm.uiStateFlowView.value.pageState as MbtiState).mbtiList.first { it.personality == "ENFP" })
        vm.continueOnboarding(activity)
        Start.until { vm.uiStateFlowView.value.pageState is ProfilePhotoState }
        assertEquals("ENFP", me.mbti)
        vm.skipStep()
        Start.until { (vm.uiStateFlowView.value.pageState as? CategoryState)?.categories?.isNotEmpty() == true }

        val categories = (vm.uiStateFlowView.value.pageState as CategoryState).categories
        vm.toggleCategory(categories[0])
        vm.toggleCategory(categories[1])
        vm.continueOnboarding(activity)
        Start.until { activity.isFinishing }
        assertEquals(listOf(categories[0].id, categories[1].id), me.categoryIds)
        // Home stays under it, on screen again.
        assertTrue(home == null || !home.isFinishing)
    }

    /** The interest-category screen (its route) sends the two categories picked, then the two subcategories picked; the IRL step (the user's IRL tab is on) offers upload, which opens the image picker, and skip, which closes. */
    @Test
    fun categoryScreenSendsCategoriesThenSubcategories() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val me = server.store.user(UserContext.currentUserId()).apply { irlEnabled = true }
        Router.toOnboardingCategory()
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as OnboardingCategoryActivity
        fun pick(list: RecyclerView, vararg positions: Int) = positions.forEach { p ->
            Start.until("item $p") { list.findViewHolderForAdapterPosition(p) != null }
            list.findViewHolderForAdapterPosition(p)!!.itemView.performClick()
        }
        pick(activity.findViewById(R.id.rvCategories), 0, 1)
        activity.findViewById<View>(R.id.btnNext).performClick()
        Start.until("the categories sent") { me.categoryIds.size == 2 }

        Start.until("the subcategories") { (activity.findViewById<RecyclerView>(R.id.rvSubcategories)?.adapter?.itemCount ?: 0) >= 2 }
        pick(activity.findViewById(R.id.rvSubcategories), 0, 1)
        activity.findViewById<View>(R.id.btnNext).performClick()
        Start.until("the subcategories sent") { me.subcategoryIds.size == 2 }
        fun irl(id: Int) = activity.supportFragmentManager.findFragmentByTag("IRLOnboardingFragment")?.view?.findViewById<View>(id)
        Start.until("the IRL step") { (irl(R.id.btnUploadStory)?.isShown == true) }
        listOf(R.id.tvTitle, R.id.tvSkip, R.id.btnUploadStory).map { irl(it)!! }
            .forEach { assertTrue(it.width > 0 && (it as? TextView)?.text?.isNotEmpty() == true) }
        irl(R.id.btnUploadStory)!!.performClick()
        assertEquals("image/*", shadowOf(activity).nextStartedActivity?.type)
        irl(R.id.tvSkip)!!.performClick()
        Start.until("the screen closed") { activity.isFinishing }
    }

    /** The category view model, made on the main thread outside any coroutine, loads the categories. */
    @Test
    fun categoryViewModelLoadsTheCategories() {
        val model = CategoryOnboardingViewModel()
        Start.until("the categories") { !model.uiState.value.categories.data.isNullOrEmpty() }
    }

    /** The check-in link opens the check-in over home; its planet picker votes the picked type as the user's own; the screen then offers "next". */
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
        // The planet's row is tapped as a user taps it: the sheet hears its adapter's clicks.
        val intj = (0 until plants.itemCount).first { plants.getItem(it).personality == "INTJ" }
        list.scrollToPosition(intj)
        Start.until("the INTJ row") { list.findViewHolderForAdapterPosition(intj) != null }
        list.findViewHolderForAdapterPosition(intj)!!.itemView.performClick()
        Start.until("the vote") { server.store.user(UserContext.currentUserId()).mbti == "INTJ" }
        Start.until("next") { activity.findViewById<View>(R.id.btnNext).visibility == View.VISIBLE }
    }
}

/** Starts the app as a new process does, for the signed-in user; onboarding opens over home (if home shows first) and passes its intro pages. */
internal fun onboardingFromTheLauncher(): Pair<HomeActivity?, OnboardingActivity> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    OnBoarding.setCheckInOnboardingMatch(false)
    OnBoarding.setCheckInShown(false)
    OnBoarding.getOnboardingDoneUser().clear()
    var shown = Start.launch(Intent(app, LauncherActivity::class.java))
    val home = shown as? HomeActivity
    if (home != null) {
        Start.until("onboarding") { shadowOf(app).peekNextStartedActivity() != null }
        shown = Start.launch(shadowOf(app).nextStartedActivity)
    }
    val activity = shown as OnboardingActivity
    Start.until { activity.viewModel.uiStateFlowView.value.prePagers != null }
    repeat(3) { activity.viewModel.onIntroNext() }
    return home to activity
}
