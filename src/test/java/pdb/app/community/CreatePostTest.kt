package pdb.app.community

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
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.R
import pdb.app.repo.community.CommunityPost

/** D4: from the board page's create button, a post typed and sent lands on the board and in its list; a blank body can't be sent. */
class CreatePostTest : AppTest() {

    @Test
    fun aPostSentFromTheBoardPageShowsInTheBoard() {
        val app: Application = Start.screen(server, "dara@example.test")
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: toasts and routes read the activity on screen
        Router.toBoard("b1")
        val board = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the board") { board.findViewById<TextView>(R.id.tvTitle).text.toString() == "General" }
        board.findViewById<View>(R.id.ivAdd).performClick()
        val form = Start.launch(shadowOf(app).nextStartedActivity)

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
}
