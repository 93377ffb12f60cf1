package pdb.app.user.activity

import android.app.Application
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import pdb.app.AppTest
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
import pdb.app.user.activity.replies.PostRepliesOfUserViewModel
import unnamed.LoadState2

/** D6: a user's community posts and replies, through the activity pages' view models and from the route. */
class UserCommunityActivityTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server, "cleo@example.test")
    }

    @Test
    fun postsAndRepliesOfAUser() = runBlocking {
        val posts = PostsOfUserViewModel()
        val pages = posts.loadPosts("u1").toList()
        assertEquals(LoadState2.NO_MORE, pages.last().loadState)
        assertEquals(listOf("Which type plans the most?"), posts.postsState.value.result!!.map { it.title() })
        assertEquals(1, posts.total.value)
        // The list is done: a further load asks nothing and says so.
        assertEquals(listOf(LoadState2.NO_MORE), posts.loadPosts("u1").toList().map { it.loadState })

        val replies = PostRepliesOfUserViewModel()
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
        val posts = (list.adapter as ConcatAdapter).adapters[0] as FeedsAdapter
        Start.until("the user's posts listed") { list.childCount > 0 }
        assertEquals(listOf("Which type plans the most?"), posts.snapshotItems().map { (it as CommunityPost).title() })
    }
}
