package pdb.app.user.activity

import android.app.Application
import pdb.app.Start
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.user.activity.posts.PostsOfUserViewModel
import pdb.app.user.activity.replies.PostRepliesOfUserViewModel
import stubserver.StubServer
import unnamed.LoadState2

/** D6: a user's community posts and replies, through the activity pages' view models. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserCommunityActivityTest {

    @get:Rule
    val server = StubServer()

    @Before
    fun setUp() {
        Start.screen(server, "cleo@example.test")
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
}
