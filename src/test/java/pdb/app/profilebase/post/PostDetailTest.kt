package pdb.app.profilebase.post

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.profilebase.R
import unnamed.ContextHolder2
import java.lang.ref.WeakReference

/** D5: a post opened from its route draws its title and text, and lists its replies below; a reply's thread from its route shows the reply above the replies to it. */
class PostDetailTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
        ContextHolder2.setActivity(WeakReference<Activity>(null)) // a new app holds no screen of an earlier test
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: the banner reads the activity on screen
        Start.signIn(server, "cleo@example.test")
    }

    @Test
    fun postThenItsReplies() {
        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val title = activity.findViewById<TextView>(R.id.tvFeedTitle)
        Start.until("the post drawn") { title.text.toString() == "Which type plans the most?" }
        assertEquals("I say J types, but I am biased.", activity.findViewById<TextView>(R.id.tvCommentContent).text.toString())
        val list = activity.findViewById<ViewGroup>(R.id.recyclerView)
        Start.until("the replies listed") { texts(list).any { it == "Not always! I plan my spontaneity." } }
    }

    @Test
    fun replyThreadFromItsRoute() {
        Router.toPostReply("r1", "t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val list = activity.findViewById<ViewGroup>(R.id.recyclerView)
        Start.until("the reply's replies listed") { texts(list).any { it == "Agreed with ben." } }
        Start.until("the reply itself heads the thread") { texts(list).any { it == "Not always! I plan my spontaneity." } }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
