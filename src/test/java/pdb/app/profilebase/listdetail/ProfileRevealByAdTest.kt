package pdb.app.profilebase.listdetail

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import pdb.app.profilebase.ProfileAdapter
import pdb.app.profilebase.category.CategoryFragment
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxFullscreenAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.repo.profile.Profile
import pdb.app.wording.R as WordingR
import unnamed.AdUnit

/** On a subcategory's profiles: a free viewer sees each type blurred behind a reveal label; the label offers an ad or premium, and once the network rewards the ad the server records the reveal and that card shows its type. */
@Config(application = App::class)
class ProfileRevealByAdTest : AppTest() {

    private fun tap(node: SemanticsNode) =
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()

    private lateinit var screen: ProfileListDetailFragment

    private fun profiles() = (screen.childFragmentManager.findFragmentByTag("f0") as ProfileListDetailFragment.ProfilesPager).items().filterIsInstance<Profile>()

    /** A free viewer on the subcategory's page taps a card's reveal label; then taps the reveal sheet's option whose text starts with the string [option]. */
    private fun chooseOnRevealSheet(option: Int): FragmentActivity {
        val app = Start.screen(server)
        server.store.typesBlurred = true
        Router.toSubcategory("s1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        screen = activity.supportFragmentManager.fragments.filterIsInstance<ProfileListDetailFragment>().single()
        val pager = { screen.childFragmentManager.findFragmentByTag("f0")?.view }
        val reveal = app.getString(WordingR.string.profile_reveal_action_ad_confirm)
        Start.until("the blurred cards") { Screen.node(pager(), reveal) != null }
        assertTrue(profiles().all { it.isPersonalityTypeBlurred() == true })

        tap(Screen.node(pager(), reveal)!!)
        chooseOnSheet(screen.childFragmentManager, app.getString(option))
        return activity
    }

    /** Taps the reveal sheet's option whose text starts with [text]. */
    private fun chooseOnSheet(fm: FragmentManager, text: String) {
        // The premium option may carry the plan's price on a second line.
        fun node() = fm.findFragmentByTag("ActionAlertSheet")?.view?.let { Screen.views(it) }.orEmpty()
            .filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith(text) } == true }
        Start.until("the reveal sheet") { node() != null }
        tap(node()!!)
    }

    /** The rewarded ad shows; once the ad network rewards the user (as its SDK calls the app's listener), the server holds the reveal and the first of [cards] of that profile shows its type (a list may hold a profile twice: a load when the list shows can cross the first page). */
    private fun rewardReveals(cards: () -> List<Profile>): String {
        Start.until("the rewarded ad") { AdUnit.MAX_REWARDED.id in MaxFullscreenAd.shown }
        assertTrue(server.store.hiddenProfiles.isEmpty())
        Start.rewardAd(MaxReward("reveal", 1))
        Start.until("the reveal on the server") { server.store.hiddenProfiles.isNotEmpty() }
        val revealed = server.store.hiddenProfiles.single().second
        Start.until("the card's type shown") { cards().first { it.id == revealed }.isPersonalityTypeBlurred() == false }
        return revealed
    }

    @Test
    fun rewardedAdRevealsTheProfileType() {
        MaxFullscreenAd.fills = true   // the network has an ad
        MaxFullscreenAd.shown.clear()
        val activity = chooseOnRevealSheet(WordingR.string.profile_reveal_action_ad_v2)
        rewardReveals { profiles() }
        assertEquals(1, profiles().count { it.isPersonalityTypeBlurred() == true })
        activity.finish()
    }

    /** The sheet's premium option opens the plans for a free viewer; nothing is revealed. */
    @Test
    fun premiumOptionOpensThePlans() {
        val activity = chooseOnRevealSheet(WordingR.string.profile_reveal_action_premium_v2)
        Start.until("the plans") { activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
        assertTrue(server.store.hiddenProfiles.isEmpty())
        assertTrue(profiles().all { it.isPersonalityTypeBlurred() == true })
        activity.finish()
    }

    /** The same reveal on a category's own profiles: the card's reveal label offers it, and the ad's reward reveals that card only. */
    @Test
    fun categoryScreenRevealsByAd() {
        MaxFullscreenAd.fills = true
        MaxFullscreenAd.shown.clear()
        val (activity, category, list) = blurredCategory()
        tap(Screen.node(list, activity.getString(WordingR.string.profile_reveal_action_ad_confirm))!!)
        chooseOnSheet(category.childFragmentManager, activity.getString(WordingR.string.profile_reveal_action_ad_v2))
        val revealed = rewardReveals { cards(list) }
        assertTrue(cards(list).filter { it.id != revealed }.all { it.isPersonalityTypeBlurred() == true })
        activity.finish()
    }

    /** A free viewer on a category's blurred cards turns Pro: every card then shows its type. */
    @Test
    fun categoryScreenRevealsAllOnceTheViewerIsPremium() {
        val (activity, _, list) = blurredCategory()
        server.store.users.values.single { it.email == "ann@example.test" }.isPro = true
        UserContext.requestRefresh()
        Start.until("every card's type shown") { cards(list).none { it.isPersonalityTypeBlurred() == true } }
        activity.finish()
    }

    private fun cards(list: RecyclerView) =
        (list.adapter as ConcatAdapter).adapters.filterIsInstance<ProfileAdapter>().single().snapshotItems().filterIsInstance<Profile>()

    /** Category c1 opened by a free viewer while types are blurred, its cards shown blurred: the screen, the fragment and its list. */
    private fun blurredCategory(): Triple<FragmentActivity, CategoryFragment, RecyclerView> {
        val app = Start.screen(server)
        server.store.typesBlurred = true
        Router.toCategory("c1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val category = activity.supportFragmentManager.fragments.filterIsInstance<CategoryFragment>().single()
        val list = (category.requireView() as ViewGroup).getChildAt(1) as RecyclerView
        Start.until("the blurred cards") { Screen.node(list, app.getString(WordingR.string.profile_reveal_action_ad_confirm)) != null }
        assertTrue(cards(list).size > 1 && cards(list).all { it.isPersonalityTypeBlurred() == true })
        return Triple(activity, category, list)
    }
}
