package pdb.app.profilebase.post

import android.app.Application
import pdb.app.Start
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlinx.coroutines.flow.toList
import pdb.app.repo.post.PostReply
import stubserver.StubServer
import unnamed.LoadState2

/** D5: a post and its replies load through the post detail view model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostDetailTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
        Start.signIn(server, "cleo@example.test")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun postThenItsReplies() {
        val detail = PostCommentDetailViewModel()
        detail.loadComments("b1", "t1")
        Start.until { detail.postState.value.state == LoadState2.SUCCESS }
        assertEquals("Which type plans the most?", detail.postState.value.result!!.title())
        assertEquals(2, detail.replyCountFlow.value)
        val page = runBlocking { detail.postFlow().toList() }.last()
        assertTrue(page.items!!.map { (it as PostReply).content() }.contains("Not always! I plan my spontaneity."))
    }
}
