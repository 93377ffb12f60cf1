package pdb.app.user.irl

import android.app.Application
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Start
import pdb.app.user.irl.feed.HomeFeedsFragment
import stubserver.StubServer
import unnamed.ApiProvider

/** H1: the older Meet page (remote config "oldFeedPager") pages to a profile with stories; its feed pages are recycled and attached again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LegacyFeedTest {
    @get:Rule
    val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @Test
    fun olderMeetPageShowsAProfile() {
        val owner = Start.storyOwner(server).first
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val f = HomeFeedsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        Start.until("a profile") { f.viewModel.feedListFlow.value.isNotEmpty() }
        Start.idle()
        Start.until("the page") { f.getCurrentProfile() != null }
        assertEquals(owner, f.getCurrentProfile()!!.id)
    }
}
