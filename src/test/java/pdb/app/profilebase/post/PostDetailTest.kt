package pdb.app.profilebase.post

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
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

/** D5: a post opened from its route draws its title and text, and lists its replies below; a reply typed from its bar is sent and listed; a reply's thread from its route shows the reply above the replies to it, and a reply typed from its bar answers that reply. */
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
    fun replyToThePostFromItsBar() {
        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the post drawn") { activity.findViewById<TextView>(R.id.tvFeedTitle).text.isNotEmpty() }
        activity.findViewById<View>(R.id.bottomBar).findViewById<View>(R.id.tvComment).performClick()
        val sheet = { activity.supportFragmentManager.findFragmentByTag("BlockingCommentInputSheet")?.view }
        Start.until("the reply input") { sheet() != null }
        sheet()!!.findViewById<TextView>(R.id.etInput).text = "Planning is my hobby."
        sheet()!!.findViewById<View>(R.id.tvPost).performClick()
        val list = activity.findViewById<ViewGroup>(R.id.recyclerView)
        Start.until("the reply listed") { texts(list).any { it == "Planning is my hobby." } }
        assertEquals("u3", server.store.replies.values.single { it.content == "Planning is my hobby." && it.postId == "t1" }.authorId)
    }

    @Test
    fun replyThreadFromItsRoute() {
        Router.toPostReply("r1", "t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val list = activity.findViewById<ViewGroup>(R.id.recyclerView)
        Start.until("the reply's replies listed") { texts(list).any { it == "Agreed with ben." } }
        Start.until("the reply itself heads the thread") { texts(list).any { it == "Not always! I plan my spontaneity." } }
        activity.findViewById<View>(R.id.bottomInput).findViewById<View>(R.id.tvComment).performClick()
        val sheet = { (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("BlockingCommentInputSheet")?.view }
        Start.until("the reply input") { sheet() != null }
        sheet()!!.findViewById<TextView>(R.id.etInput).text = "Spontaneity, scheduled."
        sheet()!!.findViewById<View>(R.id.tvPost).performClick()
        Start.until("the reply sent to the thread's reply") { server.store.replies.values.any { it.content == "Spontaneity, scheduled." && it.replyToId == "r1" } }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
