/*
 * Checks a user's community posts, replies and joined boards in two ways. One way calls the view
 * models directly: their load functions return flows, and collecting a flow with toList waits for
 * its last state. The other way opens the screen through Router.toUserCommunity and inspects the
 * pager and the first child of each list's ConcatAdapter. Each screen test registers an
 * ActivityCallBack before routing, launches the next started activity, and waits with Start.until
 * for rows before reading the adapter's snapshot.
 */
package pdb.app.user.activity

import android.app.Application
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import java.lang.ref.WeakReference
import pdb.app.profilebase.BoardsAdapter
import pdb.app.repo.board.Board
import unnamed.ContextHolder2
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.user.activity.joined.MyJoinedCommunityFragment
import pdb.app.Start
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Router
import pdb.app.profilebase.FeedsAdapter
import pdb.app.repo.community.CommunityPost
import pdb.app.user.R
import pdb.app.user.activity.posts.PostsOfUserViewModel
import pdb.app.user.activity.replies.MyRepliesCommunityFragment
import pdb.app.user.activity.replies.PostRepliesOfUserViewModel
import unnamed.LoadState

/** A user's community posts and replies, through the activity pages' view models and from the route. */
class UserCommunityActivityTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        // Every test starts from this app, made for the server with the cleo address; u3 is cleo's
        // id in the routes below.
        app = Start.screen(server, "cleo@example.test")
        ContextHolder2.setActivity(WeakReference<Activity>(null)) // routes start from the screen shown; a new app shows none of an earlier test's
    }

    @Test
    fun postsAndRepliesOfAUser() = runBlocking {
        val posts = PostsOfUserViewModel()
        // toList collects until the flow ends, so pages holds every state emitted; with a single
        // post the last state is NO_MORE.
        val pages = posts.loadPosts("u1").toList()
        assertEquals(LoadState.NO_MORE, pages.last().loadState)
        assertEquals(listOf("Which type plans the most?"), posts.postsState.value.result!!.map { it.title() })
        // The total matches the one title listed, so the count and the list agree.
        assertEquals(1, posts.total.value)
        // The list is done: a further load asks nothing and says so.
        assertEquals(listOf(LoadState.NO_MORE), posts.loadPosts("u1").toList().map { it.loadState })

        val replies = PostRepliesOfUserViewModel()
        // The collected states are dropped; the replies are read afterwards from uiStateFlow,
        // which the load has updated.
        replies.fetchReplies("u3").toList()
        assertEquals(listOf("Agreed with ben."), replies.uiStateFlow.value.result!!.map { it.content() })
        assertEquals(1, replies.totalCountFlow.value)
    }

    @Test
    fun routeListsTheUsersPosts() {
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: the banner reads the activity on screen
        Router.toUserCommunity(BasicCoverNameInfo("u1", "ada", null))
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val list = activity.findViewById<RecyclerView>(R.id.rvResults)
        // The cast assumes the feed adapter is the ConcatAdapter's first child; reordering the
        // adapters breaks it.
        val posts = (list.adapter as ConcatAdapter).adapters[0] as FeedsAdapter
        // Loading is asynchronous, so the snapshot is read only once a row has been laid out.
        Start.until("the user's posts listed") { list.childCount > 0 }
        assertEquals(listOf("Which type plans the most?"), posts.snapshotItems().map { (it as CommunityPost).title() })
    }

    @Test
    fun anotherUsersJoinedBoardsTab() {
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        Router.toUserCommunity(BasicCoverNameInfo("u2", "ben", null))
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1 // posts, joined: another user's page has no replies tab
        val joined = Screen.shown<MyJoinedCommunityFragment>(activity)
        val boards = joined.requireView().findViewById<RecyclerView>(R.id.rvResults)
        val listed = (boards.adapter as ConcatAdapter).adapters[0] as BoardsAdapter
        Start.until("ben's boards listed") { listed.itemCount > 0 }
        assertEquals(listOf("General", "Introductions"), listed.snapshotItems().map { (it as Board).name })
        // drop(1) skips the first state the flow emits, leaving only the final one; for the
        // unknown id "nobody" that is ERROR.
        assertEquals(listOf(LoadState.ERROR), runBlocking { PDBUserCommunityViewModel().loadBoards("nobody").toList() }.drop(1).map { it.loadState })
    }

    @Test
    fun ownRepliesTabListsEachReplyOnce() {
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        Router.toUserCommunity(BasicCoverNameInfo("u3", "cleo", null))
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        // On one's own page (u3 is cleo) index 1 is the replies tab, unlike another user's page,
        // where it is joined.
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1 // posts, replies, joined
        val replies = Screen.shown<MyRepliesCommunityFragment>(activity)
        val list = (replies.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as ConcatAdapter).adapters[0] as FeedsAdapter
        Start.until("cleo's replies listed") { list.itemCount > 0 }
        // Idling after the first row appears lets any later load land, so a reply added twice
        // would show in the snapshot.
        Start.idle()
        assertEquals(listOf("Agreed with ben."), list.snapshotItems().map { (it as CommunityPost).content() })
    }
}
