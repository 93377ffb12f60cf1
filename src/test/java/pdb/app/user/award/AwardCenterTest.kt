/*
 * Drives the award centre against the stub server held by AppTest: each test seeds sent awards
 * into server.store, signs a user in, then checks what UserAwardCenterViewModel or the launched
 * screens show. Paged results are read through items, which collects one page of a pager's
 * PagingData into an AsyncPagingDataDiffer on the main dispatcher. The shared MainScope owns those
 * collection jobs and is cancelled after each test. Snapshots fill asynchronously, so the tests
 * wait with Start.until before asserting. The third test goes through the router instead, opening
 * a post and then its ranking sheet.
 */
package pdb.app.user.award

import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.core.view.descendants
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.fundation.award.AwardRankingSheet
import pdb.app.profilebase.post.PostCommentDetailFragment
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.Pager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import pdb.app.Start
import pdb.app.common.UserContext
import stubserver.SentAward
import unnamed.RankingEntry
import unnamed.ReceivedAward
import unnamed.EventBus
import unnamed.UserPageEvent
import unnamed.UserSettingPage

/** The award centre lists the awards the current user received and ranks their givers by points, and its screen shows the received, sent and ranking rows under its title; a post's banner opens the ranking of its givers. */
class AwardCenterTest : AppTest() {

    /**
     * The jobs launched by items live here.
     */
    private val scope = MainScope()

    /**
     * Cancelling the scope stops any collection still running, so it cannot carry over into the
     * next test.
     */
    @After
    fun tearDown() = scope.cancel()

    /**
     * Collects only the first PagingData emitted by the pager's flow, so a later reload of the
     * same pager is never seen. Callers call items again on a new pager instead. The snapshot
     * stays empty until submitData has delivered a page, which is why callers wait for a non-empty
     * snapshot.
     */
    private fun <T : Any> items(pager: Pager<*, *>): AsyncPagingDataDiffer<T> {
        val differ = AsyncPagingDataDiffer(object : DiffUtil.ItemCallback<T>() {
            // Comparing by identity is enough because the diff results are never inspected; only
            // snapshot() is read.
            override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem === newItem
            override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem === newItem
        }, object : ListUpdateCallback {
            // No adapter is bound to this differ, so the list update callbacks do nothing.
            override fun onInserted(position: Int, count: Int) {}
            override fun onRemoved(position: Int, count: Int) {}
            override fun onMoved(fromPosition: Int, toPosition: Int) {}
            override fun onChanged(position: Int, count: Int, payload: Any?) {}
        }, Dispatchers.Main, Dispatchers.Main)
        // The caller passes a pager of unknown key type; the cast to String keys is unchecked, and
        // only the item type T matters to snapshot().
        @Suppress("UNCHECKED_CAST")
        scope.launch { differ.submitData((pager as Pager<String, T>).flow.first()) }
        return differ
    }

    @Test
    fun receivedAwardsAndRankingOfTheCurrentUser() {
        val app = Start.storage(server)
        val data = Start.signIn(server, "centre@example.test")
        val me = server.store.user(data.user.userID)
        // Any seeded user other than the current one serves as the giver; first throws if the
        // store holds no second user.
        val giver = server.store.users.values.first { it.id != me.id }
        val award = server.store.awards.values.first()
        // Two awards from another user reach the current user.
        repeat(2) { server.store.sentAwards += SentAward("sa$it", award.id, giver.id, me.id, "user", me.id) }
        // Waits until the current user's info has loaded before the view model is created and
        // loaded.
        Start.until { UserContext.current().ensureUserInfo().value != null }

        val viewModel = UserAwardCenterViewModel()
        viewModel.load(me.id, me.username)
        Start.until { viewModel.ranking.value != null && viewModel.received.value != null }
        assertEquals(me.id, viewModel.ranking.value!!.userRanking.user.id)

        val ranking = items<RankingEntry>(viewModel.ranking.value!!.pager)
        Start.until { ranking.snapshot().items.isNotEmpty() }
        // The ranking holds one entry, the giver, whose points are the award's rewards counted
        // twice: with rewards of 10, the expected pair is (giver.id, 20).
        assertEquals(listOf(giver.id to 2 * award.rewards), ranking.snapshot().items.map { it.user.id to it.points })

        val received = items<ReceivedAward>(viewModel.received.value!!.receivedAwardPager)
        Start.until { received.snapshot().items.isNotEmpty() }
        // Both sent awards come from one giver, and the received list shows that giver as a single
        // item.
        assertEquals(giver.id, received.snapshot().items.single().user.id)
        Start.until { viewModel.received.value!!.description != null }
        // The description still counts both awards, so it reads "2 awards received".
        assertEquals("2 awards received", viewModel.received.value!!.description!!.text.trim())

        // The centre's screen draws the received award's row (its giver) and, on its sent tab, the award the user gave.
        server.store.sentAwards += SentAward("sg", award.id, me.id, giver.id, "user", giver.id)
        Router.toUserAwardCenter(me.id, me.username, "received")
        val screen = Start.launch(shadowOf(app).nextStartedActivity)
        // The screen's Compose root is laid out as each drawn frame lays it out (Robolectric draws no frame).
        fun texts() = Screen.texts(screen).also { ((screen.window.decorView as android.view.ViewGroup).descendants.first { it is RootForTest } as RootForTest).measureAndLayoutForTest() }
        Start.until("the received row") { giver.username in texts() }
        // The tabs are Compose nodes, so the tap invokes their OnClick semantics action instead of
        // calling performClick.
        Screen.node(screen.window.decorView, app.getString(pdb.app.wording.R.string.award_tab_sent))!!.config[SemanticsActions.OnClick].action!!.invoke()
        // The sent row's text begins with the award's name followed by a space.
        Start.until("the sent row") { texts().any { it.startsWith(award.name + " ") } }
        // Its title names the awards, and its ranking tab draws the giver's row with their points.
        assertTrue(app.getString(pdb.app.wording.R.string.awards) in texts())
        Screen.node(screen.window.decorView, app.getString(pdb.app.wording.R.string.award_tab_ranking))!!.config[SemanticsActions.OnClick].action!!.invoke()
        // award_points_x, formatted with twice the rewards, must match the text that the ranking
        // row draws.
        Start.until("the ranking row") { app.getString(pdb.app.wording.R.string.award_points_x, 2 * award.rewards) in texts() }
    }

    /** An event for the current user's page reloads the received awards, and their description follows the new count. */
    @Test
    fun aPageEventReloadsTheReceivedAwardsWithTheirDescription() {
        Start.storage(server)
        val me = server.store.user(Start.signIn(server, "reload@example.test").user.userID)
        val giver = server.store.users.values.first { it.id != me.id }
        val award = server.store.awards.values.first()
        server.store.sentAwards += SentAward("sr0", award.id, giver.id, me.id, "user", me.id)
        Start.until { UserContext.current().ensureUserInfo().value != null }

        val viewModel = UserAwardCenterViewModel()
        viewModel.load(me.id, me.username)
        Start.until { viewModel.received.value != null }
        // The differ is discarded; the call only starts collecting the first page before the
        // description is awaited.
        items<ReceivedAward>(viewModel.received.value!!.receivedAwardPager)
        Start.until("the first description") { viewModel.received.value!!.description != null }

        // A second award is stored before the event is posted, so the reload must bring a count of
        // two.
        server.store.sentAwards += SentAward("sr1", award.id, giver.id, me.id, "user", me.id)
        // The current pager is kept so the reload can be detected by identity, as a new pager
        // object.
        val first = viewModel.received.value!!.receivedAwardPager
        EventBus.post(UserPageEvent(UserSettingPage.USER, me.id))
        Start.until("the reloaded list") { viewModel.received.value!!.receivedAwardPager !== first }
        // The new pager is collected again because a differ from items reads only the first pager
        // it was given.
        items<ReceivedAward>(viewModel.received.value!!.receivedAwardPager)
        Start.until("the new description") { viewModel.received.value!!.description?.text?.trim() == "2 awards received" }
    }

    /** The givers on a post's award banner open the ranking sheet, which lists them with their points. */
    @Test
    fun postBannerOpensTheRankingOfItsGivers() {
        val app = Start.storage(server)
        // The callbacks are registered before the post screen launches, so they see that activity.
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        val me = server.store.user(Start.signIn(server, "ranker@example.test").user.userID)
        val giver = server.store.users.values.first { it.id != me.id }
        val award = server.store.awards.values.first()
        // Both awards target post t1 and come from one giver.
        repeat(2) { server.store.sentAwards += SentAward("sp$it", award.id, giver.id, me.id, "post", "t1") }

        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as androidx.fragment.app.FragmentActivity
        // Formatted with 1, because the banner counts distinct supporters: one giver sent both
        // awards.
        val supporters = app.getString(pdb.app.wording.R.string.award_x_supporters, 1)
        Start.until("the award banner") { Screen.node(activity.window.decorView, supporters) != null }
        Screen.node(activity.window.decorView, supporters)!!.config[SemanticsActions.OnClick].action!!.invoke()

        val post = activity.supportFragmentManager.fragments.filterIsInstance<PostCommentDetailFragment>().single()
        // The sheet is a child of the post fragment, found by its tag. Waiting for its view means
        // requireView below will not throw.
        Start.until("the ranking sheet") { post.childFragmentManager.findFragmentByTag("AwardRankingSheet")?.view != null }
        val sheet = post.childFragmentManager.findFragmentByTag("AwardRankingSheet") as AwardRankingSheet
        Start.until("the giver ranked") { Screen.node(sheet.requireView(), giver.username) != null }
    }
}
