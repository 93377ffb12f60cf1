package pdb.app.user.irl

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.descendants
import java.time.LocalDate
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.R as AppR
import pdb.app.Screen
import pdb.app.Start
import pdb.app.common.web.PDBHybirdActivity
import pdb.app.repo.BubbleMessage
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import pdb.app.common.UserContext
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import unnamed.ApiProvider
import unnamed.BubbleService
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.user.R
import pdb.app.user.UserProfileActivity
import pdb.app.user.irl.feed.FeedsPagerFragmentPerf
import pdb.app.user.irl.nearby.NearbyPagerFragment
import pdb.app.user.irl.soul.SoulPagerFragment
import unnamed.Analytics2
import unnamed.IRLStoryStore
import unnamed.IrlFeedViewModel
import unnamed.ProfileFeed

/** From the app's start, the Connect tab of home opens on its Meet page with a story profile and draws its story card (shown from its first story again once the viewer adds a story of their own), which a free viewer's like reaches the owner from; its rewind sheet opens and keeps rewinding behind premium; the viewer's last free reply reaches the owner and offers premium, the next asks for coins and, paid with them, goes out, and report/block blocks the owner; the Soul page shows another user's bubble, whose Say hi opens that user's page, and opens the paper-plane page, the Nearby page and the preference sheet open, where a premium filter sends a free viewer to the plans. */
@Config(application = App::class)
class ConnectTabTest : AppTest() {

    @Test
    fun meetSoulNearbyAndPreferencesOpen() {
        val app = Start.storage(server)
        // The viewer is past onboarding (birth year, gender, type and interests given) before signing in; not premium.
        val viewer = Start.member(server, "hal", "hal@example.test", "male")
        viewer.lgbtqConfirmed = true; viewer.irlFilters["gender"] = "all" // the Meet page's questions are MeetFeedEndTest's
        viewer.adCallbacks["irlReply:${LocalDate.now()}"] = stubserver.FREE_IRL_REPLIES - 1
        // Another user's bubble, for the Soul page.
        Start.signIn(server, "ada@example.test")
        runBlocking { ApiProvider.create(BubbleService::class.java).send(BubbleMessage("all", "anyone up for coffee?")) }
        val owner = Start.storyOwner(server).first
        server.store.stories["st1b"] = stubserver.Story("st1b", owner, "image", null, "st1b.jpg", null) // gil's second story
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        home.findViewById<LottieBottomNavBar>(AppR.id.homeBottomNavView).selectTabById(AppR.id.tab_irl, true)
        Start.until("the Connect tab") { home.supportFragmentManager.fragments.any { it is HomeConnectTabFragment && it.view != null } }
        val tab = home.supportFragmentManager.fragments.filterIsInstance<HomeConnectTabFragment>().first()

        Start.until("the Meet page") { tab.childFragmentManager.fragments.any { it is FeedsPagerFragmentPerf } }
        val meet = tab.childFragmentManager.fragments.filterIsInstance<FeedsPagerFragmentPerf>().first()
        Start.until("a profile") { meet.viewModel.feedListFlow.value.isNotEmpty() }
        assertEquals(owner, (meet.viewModel.feedListFlow.value.first() as ProfileFeed).id)
        // The page draws the profile's story card, with its owner's name.
        Start.until("the story card") { "gil" in Screen.texts(home) }
        // The story plays on to gil's second; the viewer's first story of their own (saved as the editor saves it) shows
        // gil's profile from its first story again.
        val gil = (meet.viewModel.feedListFlow.value.first() as ProfileFeed).stories.map { it.id }
        Start.until("the viewer's story list") { UserContext.current().getAttachment(IrlFeedViewModel::class.java)?.feed?.value != null }
        Start.until("gil's second story") { meet.storyFeedBinder.getCurrentStoryItem()?.id == gil[1] }
        server.store.uploads["mine.jpg"] = stubserver.Upload("mine.jpg", "image/jpeg", ByteArray(1)) // the editor's upload
        val stories = UserContext.current().requireAttachment(IRLStoryStore::class.java)
        stories.update(runBlocking { stories.saveStory(null, null, "mine.jpg", emptyList(), false) }.data)
        Start.idle(1)
        assertEquals(gil[0], meet.storyFeedBinder.getCurrentStoryItem()?.id)
        // A like (the first tap shows its guide) reaches the story's owner.
        repeat(2) { meet.binding.ivReaction.performClick() }
        Start.until("the like") { server.store.storyVotes.any { it.second == owner } }
        tab.binding.ivRewind.performClick()
        Start.until("the rewind sheet") { tab.childFragmentManager.findFragmentByTag("ProfileRewindSheet")?.view != null }
        // Going back to a profile seen is for premium users: a free viewer gets the paywall.
        val rewind = tab.childFragmentManager.findFragmentByTag("ProfileRewindSheet")!!
        Start.until("the profile seen") { Screen.node(rewind.view, "gil") != null }
        Screen.node(rewind.view, "gil")!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the paywall") { rewind.parentFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
        (rewind.parentFragmentManager.findFragmentByTag("BillingSubscriberFragment") as androidx.fragment.app.DialogFragment).dismiss()

        // The reply that uses the last free reply reaches the owner and offers premium (the page's comment-upgrade
        // event); the next one asks for coins.
        fun reply(text: String) {
            meet.binding.ivReply.performClick()
            val views = meet.binding.feedInputPanel.descendants.toList()
            views.filterIsInstance<EditText>().first().setText(text)
            views.filterIsInstance<TextView>().first { it.text == app.getString(WordingR.string.common_reply) }.performClick()
        }
        fun dialogTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { d -> (d.window!!.decorView as ViewGroup).descendants.filterIsInstance<TextView>().map { it.text.toString() }.toList() }
        reply("hello there")
        Start.until("the premium offer") { "Out of free replies" in dialogTexts() }
        assertTrue(server.store.chats.values.any { it.from == viewer.id && it.to == owner })
        reply("and again")
        Start.until("the coin prompt") { home.supportFragmentManager.findFragmentByTag("RechargeCoinSheet") != null }
        // Paid with coins (the viewer's own purchase of 100 first), that reply goes out as a super chat.
        Start.payInCoinSheet(server, viewer, home)
        Start.until("the paid reply") { server.store.notices.any { it.fromUserId == viewer.id && it.content == "and again" } }
        assertEquals(90, viewer.coins)
        // Report/block on the story card blocks its owner.
        Screen.node(meet.view, app.getString(WordingR.string.common_report))!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the report/block sheet") { meet.parentFragmentManager.findFragmentByTag("BottomAction")?.view != null }
        meet.parentFragmentManager.findFragmentByTag("BottomAction")!!.requireView().findViewById<View>(BaseR.id.common_block).performClick()
        Start.until("the block") { (viewer.id to owner) in server.store.blocks }

        tab.switchTab(0, R.id.tab_soul)
        Start.idle()
        Start.until("the Soul page") { tab.childFragmentManager.fragments.any { it is SoulPagerFragment && it.view != null } }
        // Its bubble and its paper-plane entrance show; the entrance opens the plane page.
        val soul = tab.childFragmentManager.fragments.filterIsInstance<SoulPagerFragment>().first()
        Start.until("the Soul bubble") { "“anyone up for coffee?”" in Screen.texts(home) }
        // Its "Say hi" opens the bubble owner's (ada's) page.
        Screen.node(soul.view, "Say hi")!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(app).nextStartedActivity.let { assertEquals(listOf(UserProfileActivity::class.java.name, "u1"), listOf(it?.component?.className, it?.getStringExtra("id"))) }
        Screen.node(soul.view, "Paper planes")!!.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(PDBHybirdActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        tab.switchTab(0, R.id.tabNearby)
        Start.until("the Nearby page") { tab.childFragmentManager.fragments.any { it is NearbyPagerFragment && it.view != null } }
        tab.binding.ivOptions.performClick()
        Start.until("the preference sheet") { tab.parentFragmentManager.findFragmentByTag("IRLPreferenceSheet")?.view != null }
        // The personality filter is premium: a free viewer's pick opens the plans and nothing is saved.
        val sheet = tab.parentFragmentManager.findFragmentByTag("IRLPreferenceSheet")!!
        fun tap(text: String) {
            Start.until(text) { Screen.node(sheet.view, text) != null }
            Screen.node(sheet.view, text)!!.config[SemanticsActions.OnClick].action!!.invoke()
        }
        val paywall = home.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment")
        tap("Personality")
        tap("INTJ")
        Start.until("the plans") { home.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment").let { it != null && it !== paywall } }
        assertEquals(null, viewer.irlFilters["mbti"])
    }
}
