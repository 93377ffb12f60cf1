package pdb.app.user.activity

import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.user.activity.posts.PostsOfUserViewModel
import pdb.app.user.activity.replies.PostRepliesOfUserViewModel
import unnamed.LoadState2

/** D6: a user's community posts and replies, through the activity pages' view models. */
class UserCommunityActivityTest : AppTest() {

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
