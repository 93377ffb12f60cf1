package pdb.app.user.irl

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.IRLRelationGuideView
import pdb.app.LauncherActivity
import pdb.app.R as AppR
import pdb.app.ResetStatsAction
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.toast.AppToast
import pdb.app.base.wigets.ErrorRetryView
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.common.UserContext
import pdb.app.user.R
import pdb.app.user.irl.feed.HomeFeedsFragment
import pdb.app.user.irl.feed.InputPanel
import pdb.app.wording.R as WordingR
import unnamed.Analytics2
import unnamed.ApiProvider
import unnamed.IrlFeedViewModel
import unnamed.RemoteConfigManager
import unnamed.currentTab

/** The older Meet page (remote config "oldFeedPager") offers Reload after a failed load, then pages to a profile with stories under its Worldwide tab; a super reply stays on the profile, a reply moves on to the next profile, whose stories past the viewer's own count are blocked, and a boom reply shows the be-friends card; its feed pages are recycled and attached again; the relation guide's tap scrolls the profile to its info, and inside Home a profile of the viewer's closest type shows that guide over the screen. */
class LegacyFeedTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @After
    fun oldFeedPagerOff() = Firebase.remoteConfig.setDefaults(mapOf("oldFeedPager" to false))

    @Test
    fun olderMeetPageShowsAProfile() {
        val (owner, viewer) = Start.storyOwner(server)
        // A second owner with two stories; the viewer has one story of their own.
        val ivy = Start.login(server, "ivy@example.test").user.userID
        server.store.user(ivy).irlEnabled = true
        for (id in listOf("st2", "st3")) server.store.stories[id] = stubserver.Story(id, ivy, "image", null, "$id.jpg", null)
        server.store.stories["st4"] = stubserver.Story("st4", viewer.user.userID, "image", null, "st4.jpg", null)
        // The Meet page's questions are answered; an age filter the server can't read fails the first load.
        server.store.user(owner).birthYear = 1990
        server.store.user(viewer.user.userID).apply { lgbtqConfirmed = true; irlFilters["gender"] = "all"; irlFilters["age"] = "any" }
        // The attractive profile's request fails with it: nothing may throw on the main thread (a device ends the app).
        val uncaught = mutableListOf<String>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e.toString() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val f = HomeFeedsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        fun reload() = Screen.views(f.requireView()).filterIsInstance<PlayerStatusView>().firstOrNull { it.isShown }
            ?.let { Screen.views(it).filterIsInstance<ErrorRetryView>().firstOrNull { v -> v.isShown } }
        try {
            Start.until("the reload") { reload() != null }
            server.store.user(viewer.user.userID).irlFilters["age"] = "all"
            // A load the preferences start may still be running with the old filter (the tap is then dropped): tap until one lands.
            Start.until("a profile") { f.viewModel.feedListFlow.value.isNotEmpty().also { if (!it) reload()?.retryButton?.performClick() } }
            Start.idle()
            Start.until("the page") { f.getCurrentProfile() != null && reload() == null }
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<String>(), uncaught)
        assertEquals(owner, f.getCurrentProfile()!!.id)
        assertEquals(R.id.tabMeet, f.binding.tabLayout.currentTab()?.id)
        // The relation guide's tap (its target action) scrolls the profile shown to its info.
        Start.until("the profile's page") { f.getCurrentViewHolder() != null }
        ResetStatsAction()
        Start.until("the profile's info") { f.getCurrentViewHolder()!!.scrollRoot.scrollY > 0 }

        // A super reply stays on the profile; a reply moves on to the next profile.
        f.viewModel.replyToStory(f.getCurrentProfile()!!.stories.first(), "super", 0, InputPanel.ReplyType.Super)
        Start.until("the super reply") { AppToast.toastEvent.value?.content == f.getString(WordingR.string.irl_comment_super_chat_left, "2") }
        assertEquals(owner, f.getCurrentProfile()!!.id)
        f.viewModel.replyToStory(f.getCurrentProfile()!!.stories.first(), "hi there", 0)
        Start.until("the next profile") { f.getCurrentProfile()?.id == ivy }
        // With one story of their own, the viewer sees one story of it; the second is blocked.
        Start.until("the viewer's stories") { UserContext.current().getAttachment(IrlFeedViewModel::class.java)?.storyCount == 1 }
        Start.until("the story pager") { f.getCurrentViewHolder() != null }
        f.getCurrentViewHolder()!!.profilePager.currentItem = 1
        Start.until("the blocked story") { f.getCurrentViewHolder()?.overlayActionView?.visibility == View.VISIBLE }
        // A boom reply shows the be-friends card.
        f.viewModel.replyToStory(f.getCurrentProfile()!!.stories.first(), "boom", f.binding.feedsPager.currentItem, InputPanel.ReplyType.Boom)
        Start.until("the be-friends card") { Screen.views(f.requireView()).any { it is BeFriendsView } }
    }

    /** Inside Home, from the app's start: a profile of the viewer's closest type shows the relation guide over the screen, whose tap scrolls the profile to its info. */
    @Test
    @Config(application = App::class)
    fun relationGuideShowsInHome() {
        Firebase.remoteConfig.setDefaults(mapOf("oldFeedPager" to true))
        val viewer = Start.member(server, "kim", "kim@example.test") // an INFP
        viewer.irlEnabled = true; viewer.lgbtqConfirmed = true; viewer.irlFilters["gender"] = "all"
        // cleo (whose story the feed shows) and then ivy are of the closest type to an INFP.
        val ivy = Start.login(server, "ivy@example.test").user.userID
        server.store.user(ivy).apply { irlEnabled = true; mbti = "ENTP" }
        server.store.stories["st2"] = stubserver.Story("st2", ivy, "image", null, "st2.jpg", null)
        server.store.user("u3").mbti = "ENTP"
        Start.signIn(server, "kim@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java)) as HomeActivity
        Start.until("the remote config") { RemoteConfigManager.getBoolean("oldFeedPager") }
        home.findViewById<LottieBottomNavBar>(AppR.id.homeBottomNavView).selectTabById(AppR.id.tab_irl, true)
        fun page() = home.supportFragmentManager.fragments.filterIsInstance<HomeConnectTabFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<HomeFeedsFragment>()?.firstOrNull { it.view != null }
        Start.until("the older Meet page") { page()?.getCurrentProfile()?.id == "u3" && page()!!.requireView().isShown }
        // A reply moves on to ivy, whose page settles on the screen.
        page()!!.viewModel.replyToStory(page()!!.getCurrentProfile()!!.stories.first(), "hi there", 0)
        Start.until("ivy's profile") { page()?.getCurrentProfile()?.id == ivy }
        with(page()!!.binding) { assertTrue("the pass, reply, rewind and options buttons draw", listOf(ivClose, ivReply, ivRewind, ivOptions).all { it.width > 0 && it.drawable != null }) }
        fun guide() = (home.window.decorView as ViewGroup).children.filterIsInstance<IRLRelationGuideView>().firstOrNull()
        Start.until("the relation guide") { guide()?.isVisible == true }
        guide()!!.getChildAt(2).performClick() // its target, the profile's info
        Start.until("the profile's info") { page()!!.getCurrentViewHolder()!!.scrollRoot.scrollY > 0 }
        home.finish()
    }
}
