package pdb.app.user.irl

import android.app.Application
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Start
import pdb.app.user.R
import pdb.app.user.irl.feed.FeedsPagerFragmentPerf
import pdb.app.user.irl.nearby.NearbyPagerFragment
import pdb.app.user.irl.soul.SoulPagerFragment
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.ProfileFeed

/** H1/H6/H5/H2: the Connect tab opens on its Meet page with a story profile; its Soul and Nearby pages and the preference sheet open. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectTabTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun meetSoulNearbyAndPreferencesOpen() {
        val owner = Start.storyOwner(server).first
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = HomeConnectTabFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()

        Start.until("the Meet page") { tab.childFragmentManager.fragments.any { it is FeedsPagerFragmentPerf } }
        val meet = tab.childFragmentManager.fragments.filterIsInstance<FeedsPagerFragmentPerf>().first()
        Start.until("a profile") { meet.viewModel.feedListFlow.value.isNotEmpty() }
        assertEquals(owner, (meet.viewModel.feedListFlow.value.first() as ProfileFeed).id)

        tab.switchTab(0, R.id.tab_soul)
        Start.idle()
        Start.until("the Soul page") { tab.childFragmentManager.fragments.any { it is SoulPagerFragment && it.view != null } }

        tab.switchTab(0, R.id.tabNearby)
        Start.until("the Nearby page") { tab.childFragmentManager.fragments.any { it is NearbyPagerFragment && it.view != null } }
        tab.binding.ivOptions.performClick()
        Start.until("the preference sheet") { activity.supportFragmentManager.findFragmentByTag("IRLPreferenceSheet")?.view != null }
    }
}
