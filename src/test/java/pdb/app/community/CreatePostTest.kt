package pdb.app.community

import android.app.Activity
import android.app.Application
import android.view.View
import androidx.core.view.children
import unnamed.IComment
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.content.Intent
import android.net.Uri
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Before
import org.junit.Test
import java.lang.ref.WeakReference
import unnamed.ContextHolder2
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.AppTest
import pdb.app.Start
import stubserver.StubServer
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.R
import pdb.app.profilebase.post.PostItemCP
import pdb.app.repo.community.CommunityPost

/** From the board page's create button, a post typed and sent lands on the board and in its list; a blank body can't be sent; an own post edited from its menu on the board page holds the new text on the server; deleted from that menu, it leaves the board. */
class CreatePostTest : AppTest() {

    @Before
    fun setUp() {
        ContextHolder2.setActivity(WeakReference<Activity>(null)) // routes start from the screen shown; a new app shows none of an earlier test's
    }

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
    fun aPostWithAPickedImageIsUploadedAndSent() {
        val (_, form) = postForm(server, "dara@example.test")
        val images = form.findViewById<RecyclerView>(R.id.rvImages)
        Start.until("the add slot") { images.isShown && images.findViewHolderForAdapterPosition(0) != null }
        assertTrue("the add slot can be seen", images.findViewHolderForAdapterPosition(0)!!.itemView.height > 0)
        images.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val photo = File(form.cacheDir, "picked.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        form.findViewById<EditText>(R.id.etPostContent).setText("My desk, planned to the inch.")
        val send = form.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm)
        Start.until("send enabled") { send.isEnabled }
        Start.until("the picked image's remove and retry icons drawn") { images.scrollToPosition(0); images.children.any { (it.findViewById<View>(R.id.ivDelete)?.width ?: 0) > 0 && it.findViewById<android.widget.ImageView>(R.id.ivRetry).drawable != null } }
        send.performClick()
        Start.until("the form closed") { form.isFinishing }
        val post = server.store.posts.values.single { it.content == "My desk, planned to the inch." }
        // The first commit's makePost uploads an image again when its upload finished before the tap; the post names one stored upload.
        assertEquals(1, server.store.uploads.keys.count { post.images.single().contains(it) })
    }

    @Test
    fun anOwnPostEditedFromItsMenuOnTheBoardPage() {
        val app = ownPostMenu()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_edit).performClick()
        val form = Start.launch(shadowOf(app).nextStartedActivity)

        val content = form.findViewById<EditText>(R.id.etPostContent)
        assertEquals("I say J types, but I am biased.", content.text.toString())
        content.setText("J types plan; P types improvise.")
        form.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm).performClick()
        Start.until("the form closed") { form.isFinishing }
        assertEquals("J types plan; P types improvise.", server.store.posts.getValue("t1").content)
    }

    /** The board's moderator pins her own post from its menu, and a second menu unpins it. */
    @Test
    fun aModeratorPinsHerPostThenUnpinsIt() {
        val app = ownPostMenu(item = pdb.app.base.R.id.common_pin)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_pin).performClick()
        Start.until("pinned at the server") { server.store.posts.getValue("t1").pinned }
        ownPostMenu(app, pdb.app.base.R.id.common_unpin)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_unpin).performClick()
        Start.until("unpinned at the server") { !server.store.posts.getValue("t1").pinned }
    }

    /** The author deletes her post from its menu on the board page, once the alert asks: deleted at the server and gone from the board's list. */
    @Test
    fun anOwnPostDeletedFromItsMenuOnTheBoardPage() {
        val app = ownPostMenu()
        val board = ContextHolder2.currentActivity()!!
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("the delete alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("deleted at the server") { server.store.posts.getValue("t1").deleted }
        val posts = (board.findViewById<RecyclerView>(R.id.rvFeeds).adapter as ConcatAdapter).adapters[0] as FeedsAdapter
        Start.until("gone from the board's list") { posts.snapshotItems().none { (it as? CommunityPost)?.id() == "t1" } }
        board.finish()
    }

    /** Ada (General's moderator) opens board b1 and her post's menu there, from the row's more icon. */
    private fun ownPostMenu(signedIn: Application? = null, item: Int = pdb.app.base.R.id.common_delete): Application {
        val app = signedIn ?: Start.screen(server, "ada@example.test").also { it.registerActivityLifecycleCallbacks(ActivityCallBack()) }
        Router.toBoard("b1")
        val board = Start.launch(shadowOf(app).nextStartedActivity)
        val list = board.findViewById<RecyclerView>(R.id.rvFeeds)
        val shown = shadowOf(app).latestPopupWindow
        Start.until("its menu with ${app.resources.getResourceEntryName(item)}") { // from the row bound to t1 as the server has it now, once the list is laid out: it may load again and move the row
            if (!list.hasPendingAdapterUpdates()) list.children.filterIsInstance<PostItemCP>()
                .firstOrNull { it.item?.id() == "t1" && (it.item as? IComment)?.isPin() == server.store.posts.getValue("t1").pinned }
                ?.onMoreClick?.invoke() // the row's more icon
            shadowOf(app).latestPopupWindow.let { it != null && it !== shown && it.contentView.findViewById<View>(item) != null }
        }
        return app
    }
}

/** [email] signed in opens board b1 (as App does, toasts and routes read the activity on screen) and its post form. */
internal fun postForm(server: StubServer, email: String): Pair<Activity, Activity> {
    val app: Application = Start.screen(server, email)
    app.registerActivityLifecycleCallbacks(ActivityCallBack())
    Router.toBoard("b1")
    val board = Start.launch(shadowOf(app).nextStartedActivity)
    Start.until("the board") { board.findViewById<TextView>(R.id.tvTitle).text.toString() == "General" }
    assertTrue("the add button draws", board.findViewById<android.widget.ImageView>(R.id.ivAdd).drawable != null)
    board.findViewById<View>(R.id.ivAdd).performClick()
    return board to Start.launch(shadowOf(app).nextStartedActivity)
}
