package pdb.app.user.irl

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.user.irl.feed.HomeFeedsFragment
import unnamed.ApiProvider

/** H1: the older Meet page (remote config "oldFeedPager") pages to a profile with stories; its feed pages are recycled and attached again. */
class LegacyFeedTest : AppTest() {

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
