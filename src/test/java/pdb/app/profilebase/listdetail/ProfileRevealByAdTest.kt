package pdb.app.profilebase.listdetail

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.fragment.app.FragmentActivity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxFullscreenAd
import com.applovin.mediation.nativeAds.MaxNativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.repo.profile.Profile
import pdb.app.wording.R as WordingR
import unnamed.AdManager
import unnamed.AdUnit

/** E10 by ad on a subcategory's profiles: a free viewer sees each type blurred behind a reveal label; the label offers an ad, and once the network rewards it the server records the reveal and that card shows its type. */
class ProfileRevealByAdTest : AppTest() {

    private fun tap(node: SemanticsNode) =
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()

    @Test
    fun rewardedAdRevealsTheProfileType() {
        val app = Start.screen(server)
        server.store.typesBlurred = true
        MaxFullscreenAd.fills = true   // the network has an ad
        MaxFullscreenAd.shown.clear()
        Router.toSubcategory("s1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ProfileListDetailFragment>().single()
        val pager = { screen.childFragmentManager.findFragmentByTag("f0") as? ProfileListDetailFragment.ProfilesPager }
        val reveal = app.getString(WordingR.string.profile_reveal_action_ad_confirm)
        Start.until("the blurred cards") { Screen.node(pager()?.view, reveal) != null }
        val profiles = { pager()!!.items().filterIsInstance<Profile>() }
        assertTrue(profiles().all { it.isPersonalityTypeBlurred() == true })

        tap(Screen.node(pager()!!.view, reveal)!!)
        val sheet = { screen.childFragmentManager.findFragmentByTag("ActionAlertSheet")?.view }
        val byAd = app.getString(WordingR.string.profile_reveal_action_ad_v2)
        Start.until("the reveal sheet") { Screen.node(sheet(), byAd) != null }
        tap(Screen.node(sheet(), byAd)!!)
        Start.until("the rewarded ad") { AdUnit.MAX_REWARDED.id in MaxFullscreenAd.shown }
        assertTrue(server.store.hiddenProfiles.isEmpty())

        // The ad network rewards the user and closes the ad, as its SDK calls the app's listener.
        val ad = object : MaxAd {
            override val adUnitId = AdUnit.MAX_REWARDED.id
            override val format = MaxAdFormat.REWARDED
            override val networkName = "test"
            override val dspName: String? = null
            override val revenue = 0.0
            override val nativeAd: MaxNativeAd? = null
        }
        AdManager.rewardedAdManager!!.run { onUserRewarded(ad, MaxReward("reveal", 1)); onAdHidden(ad) }
        Start.until("the reveal on the server") { server.store.hiddenProfiles.isNotEmpty() }
        val revealed = server.store.hiddenProfiles.single().second
        Start.until("the card's type shown") { profiles().single { it.id == revealed }.isPersonalityTypeBlurred() == false }
        assertEquals(1, profiles().count { it.isPersonalityTypeBlurred() == true })
        activity.finish()
    }
}
