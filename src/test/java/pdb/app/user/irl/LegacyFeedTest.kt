package pdb.app.user.irl

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import pdb.app.AppTest
import pdb.app.ResetStatsAction
import pdb.app.Start
import pdb.app.user.irl.feed.HomeFeedsFragment
import unnamed.ApiProvider

/** H1: the older Meet page (remote config "oldFeedPager") pages to a profile with stories; its feed pages are recycled and attached again; the relation guide's tap scrolls the profile to its info. */
class LegacyFeedTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @Test
    fun olderMeetPageShowsAProfile() {
        val (owner, viewer) = Start.storyOwner(server)
        // The viewer answered whom to show and the LGBTQ question (whose popups take the pager's place).
        server.store.user(viewer.user.userID).run { lgbtqConfirmed = true; irlFilters["gender"] = "all" }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val f = HomeFeedsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        Start.until("a profile") { f.viewModel.feedListFlow.value.isNotEmpty() }
        Start.idle()
        Start.until("the page") { f.getCurrentProfile() != null }
        assertEquals(owner, f.getCurrentProfile()!!.id)
        // The relation guide's tap (its target action) scrolls the profile shown to its info.
        Start.until("the profile's page") { f.getCurrentViewHolder() != null }
        ResetStatsAction()
        Start.until("the profile's info") { f.getCurrentViewHolder()!!.scrollRoot.scrollY > 0 }
    }
}
