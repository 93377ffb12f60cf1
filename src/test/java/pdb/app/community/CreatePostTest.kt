package pdb.app.community

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Start
import stubserver.StubServer
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.R
import pdb.app.profilebase.post.PostItemCP
import pdb.app.repo.community.CommunityPost

/** D4: from the board page's create button, a post typed and sent lands on the board and in its list; a blank body can't be sent; an own post edited from its menu on the board page holds the new text on the server. */
class CreatePostTest : AppTest() {

    @Test
    fun aPostSentFromTheBoardPageShowsInTheBoard() {
        val (board, form) = postForm(server, "dara@example.test")

        val content = form.findViewById<EditText>(R.id.etPostContent)
        val send = form.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm)
        form.findViewById<EditText>(R.id.etPostTitle).setText("Planners unite")
        content.setText("   ")
        assertFalse(send.isEnabled)
        content.setText("Who else writes lists of lists?")
        Start.until("send enabled") { send.isEnabled }
        send.performClick()
        Start.until("the form closed") { form.isFinishing }
        val post = server.store.posts.values.single { it.title == "Planners unite" }
        assertEquals("b1" to "Who else writes lists of lists?", post.boardId to post.content)
        val posts = (board.findViewById<RecyclerView>(R.id.rvFeeds).adapter as ConcatAdapter).adapters[0] as FeedsAdapter
        Start.until("the post in the board's list") { posts.snapshotItems().any { (it as? CommunityPost)?.title() == "Planners unite" } }
    }

    @Test
    fun anOwnPostEditedFromItsMenuOnTheBoardPage() {
        val app: Application = Start.screen(server, "ada@example.test")
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        Router.toBoard("b1")
        val board = Start.launch(shadowOf(app).nextStartedActivity)
        val list = board.findViewById<RecyclerView>(R.id.rvFeeds)
        val posts = (list.adapter as ConcatAdapter).adapters[0] as FeedsAdapter
        Start.until("the post in the board's list") { posts.snapshotItems().any { (it as? CommunityPost)?.id() == "t1" } }
        val row = posts.snapshotItems().indexOfFirst { (it as? CommunityPost)?.id() == "t1" }
        Start.until("its row") { list.findViewHolderForAdapterPosition(row) != null }
        (list.findViewHolderForAdapterPosition(row)!!.itemView as PostItemCP).onMoreClick!!.invoke() // the row's more icon
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_edit).performClick()
        val form = Start.launch(shadowOf(app).nextStartedActivity)

        val content = form.findViewById<EditText>(R.id.etPostContent)
        assertEquals("I say J types, but I am biased.", content.text.toString())
        content.setText("J types plan; P types improvise.")
        form.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm).performClick()
        Start.until("the form closed") { form.isFinishing }
        assertEquals("J types plan; P types improvise.", server.store.posts.getValue("t1").content)
    }
}

/** [email] signed in opens board b1 (as App does, toasts and routes read the activity on screen) and its post form. */
internal fun postForm(server: StubServer, email: String): Pair<Activity, Activity> {
    val app: Application = Start.screen(server, email)
    app.registerActivityLifecycleCallbacks(ActivityCallBack())
    Router.toBoard("b1")
    val board = Start.launch(shadowOf(app).nextStartedActivity)
    Start.until("the board") { board.findViewById<TextView>(R.id.tvTitle).text.toString() == "General" }
    board.findViewById<View>(R.id.ivAdd).performClick()
    return board to Start.launch(shadowOf(app).nextStartedActivity)
}
