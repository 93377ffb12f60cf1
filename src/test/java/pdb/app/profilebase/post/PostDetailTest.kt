package pdb.app.profilebase.post

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import pdb.app.AppTest
import pdb.app.Start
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.UserFollowStateView
import unnamed.LoadState
import pdb.app.profilebase.R
import pdb.app.profilebase.comment.CommentsAdapter
import unnamed.Comment
import unnamed.ContextHolder2
import java.lang.ref.WeakReference

/** A post opened from its route draws its title and text, and lists its replies below under their count; a reply typed from its bar is sent, listed and counted, and its row's menu deletes it and uncounts it; a reply's thread from its route shows the reply above the replies to it with their total, a row's vote up-votes that reply and the row counts it, the bar's vote up-votes the thread's reply and the bar counts it, and a reply typed from its bar answers that reply and is listed at once and counted, and its row's menu deletes it from the thread and its count; a GIF picked through its photo action goes up as a GIF; the post page's reply input takes the board's current options (never a GIF there); a reply sent empty is refused, its input stays and nothing is added; a deleted post opens on the error state; the bar's vote up-votes the post, a second tap takes it back; an own reply edited from its menu holds the new text on the server and in its row; a reply just sent is edited from its row's menu at once, and again; the author's follow button follows them and then reads following. */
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
        Start.until("the post's reply count above them") { replyCount(activity) == "Comment 2" }
    }

    @Test
    fun replyToThePostFromItsBar() {
        val (activity, input) = replyInput()
        val sheet = { input()?.view }
        sheet()!!.findViewById<TextView>(R.id.etInput).text = "Planning is my hobby."
        assertTrue("the post button shows its word", sheet()!!.findViewById<TextView>(R.id.tvPost).text.isNotEmpty())
        assertTrue("the photo and clear-GIF icons draw", listOf(R.id.ivGallery, R.id.ivClearGif).all { sheet()!!.findViewById<android.widget.ImageView>(it).drawable != null })
        sheet()!!.findViewById<View>(R.id.tvPost).performClick()
        val list = activity.findViewById<ViewGroup>(R.id.recyclerView)
        Start.until("the reply listed") { texts(list).any { it == "Planning is my hobby." } }
        val reply = server.store.replies.values.single { it.content == "Planning is my hobby." && it.postId == "t1" }
        assertEquals("u3", reply.authorId)
        Start.until("the reply counted") { replyCount(activity) == "Comment 3" }

        // and deleted from its row's menu, after the alert asks
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Planning is my hobby." in texts(it) }.findViewById<View>(R.id.ivMore).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("the delete alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("the reply deleted at the server") { reply.deleted }
        Start.until("the reply gone from the list") { texts(list).none { it == "Planning is my hobby." } }
        Start.until("the reply no longer counted") { replyCount(activity) == "Comment 2" }
    }

    @Test
    fun replyWithAPickedImageFromThePostPage() {
        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the post drawn") { activity.findViewById<TextView>(R.id.tvFeedTitle).text.isNotEmpty() }
        activity.findViewById<View>(R.id.bottomBar).findViewById<View>(R.id.tvComment).performClick()
        val sheet = { activity.supportFragmentManager.findFragmentByTag("BlockingCommentInputSheet")?.view }
        Start.until("the reply input's photo action") { sheet()?.findViewById<View>(pdb.app.base.R.id.ivPhoto)?.isShown == true }
        sheet()!!.findViewById<View>(pdb.app.base.R.id.ivPhoto).performClick()
        val photo = File(activity.cacheDir, "picked.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        sheet()!!.findViewById<TextView>(R.id.etInput).text = "My planner, open."
        sheet()!!.findViewById<View>(R.id.tvPost).performClick()
        Start.until("the reply at the server") { server.store.replies.values.any { it.content == "My planner, open." } }
        val key = server.store.uploads.keys.single()
        assertTrue(server.store.replies.values.single { it.content == "My planner, open." }.images.single().contains(key))
    }

    /** A GIF picked through the reply input's photo action goes up as it is, with the GIF's type, and reaches the reply. */
    @Test
    fun replyWithAPickedGifFromThePostPage() {
        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the post drawn") { activity.findViewById<TextView>(R.id.tvFeedTitle).text.isNotEmpty() }
        activity.findViewById<View>(R.id.bottomBar).findViewById<View>(R.id.tvComment).performClick()
        val sheet = { activity.supportFragmentManager.findFragmentByTag("BlockingCommentInputSheet")?.view }
        Start.until("the reply input's photo action") { sheet()?.findViewById<View>(pdb.app.base.R.id.ivPhoto)?.isShown == true }
        sheet()!!.findViewById<View>(pdb.app.base.R.id.ivPhoto).performClick()
        val gif = File(activity.cacheDir, "picked.gif").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", it) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(gif)))
        sheet()!!.findViewById<TextView>(R.id.etInput).text = "My planner, animated."
        sheet()!!.findViewById<View>(R.id.tvPost).performClick()
        Start.until("the reply at the server") { server.store.replies.values.any { it.content == "My planner, animated." } }
        val upload = server.store.uploads.values.single()
        assertEquals("image/gif", upload.contentType)
        assertTrue(upload.bytes.contentEquals(gif.readBytes()))
        assertTrue(server.store.replies.values.single { it.content == "My planner, animated." }.images.single().contains(upload.key))
    }

    /** The post page's reply input takes its options from the board's answer: photos as the board allows them now, GIFs never there. */
    @Test
    fun thePostPagesReplyInputFollowsTheBoard() {
        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the post drawn") { activity.findViewById<TextView>(R.id.tvFeedTitle).text.isNotEmpty() }
        server.store.boards.getValue("b1").canPostImage = false // the board stops taking images after the post was drawn
        activity.findViewById<View>(R.id.bottomBar).findViewById<View>(R.id.tvComment).performClick()
        val sheet = { activity.supportFragmentManager.findFragmentByTag("BlockingCommentInputSheet")?.view }
        Start.until("the reply input") { sheet()?.findViewById<View>(pdb.app.base.R.id.ivPhoto) != null }
        Start.until("the board's answer hides the photo action") { sheet()!!.findViewById<View>(pdb.app.base.R.id.ivPhoto).visibility != View.VISIBLE }
        assertFalse(sheet()!!.findViewById<View>(pdb.app.base.R.id.ivGif).visibility == View.VISIBLE)
        activity.finish()
    }

    @Test
    @Config(qualifiers = "h900dp") // a phone's height, as a user sees the thread (the default window is 470dp)
    fun replyThreadFromItsRoute() {
        Router.toPostReply("r1", "t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val list = activity.findViewById<ViewGroup>(R.id.recyclerView)
        Start.until("the reply's replies listed") { texts(list).any { it == "Agreed with ben." } }
        Start.until("the reply itself heads the thread") { texts(list).any { it == "Not always! I plan my spontaneity." } }
        val total = { list.findViewById<TextView>(R.id.tvTotal)?.text?.toString() }
        Start.until("the head counts the thread's replies") { total() == "1 total" }
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.first { "Agreed with ben." in texts(it) } }
        row().findViewById<View>(R.id.ivVote).performClick() // a row's vote up-votes that reply
        Start.until("the reply's up-vote at the server") { server.store.replies.getValue("r2").votes["u3"] == 1 }
        Start.until("the row counts the up-vote") { "1" in texts(row()) }
        val barVotes = activity.findViewById<View>(R.id.bottomInput).findViewById<View>(R.id.votesView)
        barVotes.performClick() // the bar's vote up-votes the reply heading the thread (its row shows no votes here)
        Start.until("the head's up-vote at the server") { server.store.replies.getValue("r1").votes["u3"] == 1 }
        Start.until("the bar counts the head's up-vote") { texts(barVotes).contains("1") }
        activity.findViewById<View>(R.id.bottomInput).findViewById<View>(R.id.tvComment).performClick()
        val sheet = { (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("BlockingCommentInputSheet")?.view }
        Start.until("the reply input") { sheet() != null }
        sheet()!!.findViewById<TextView>(R.id.etInput).text = "Spontaneity, scheduled."
        sheet()!!.findViewById<View>(R.id.tvPost).performClick()
        Start.until("the reply sent to the thread's reply") { server.store.replies.values.any { it.content == "Spontaneity, scheduled." && it.replyToId == "r1" } }
        val replies = ((list as RecyclerView).adapter as ConcatAdapter).adapters.filterIsInstance<CommentsAdapter>().single()
        Start.until("the sent reply listed in the thread") { replies.snapshotItems().any { (it as? Comment)?.content() == "Spontaneity, scheduled." } }
        Start.until("the head counts the sent reply") { total() == "2 total" }
        // and deleted from its row's menu, after the alert asks: the thread drops its row and its count
        val sent = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).any { "Spontaneity, scheduled." in it } } }
        Start.until("the sent reply's row drawn") { list.scrollToPosition(list.adapter!!.itemCount - 1); sent() != null }
        sent()!!.findViewById<View>(R.id.ivMore).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("the delete alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("the reply deleted at the server") { server.store.replies.values.single { it.content == "Spontaneity, scheduled." }.deleted }
        Start.until("the reply gone from the thread") { replies.snapshotItems().none { (it as? Comment)?.content() == "Spontaneity, scheduled." } }
        Start.until("the head no longer counts it") { list.scrollToPosition(0); total() == "1 total" }
    }

    /** A reply sent empty is refused by the server: its sending spinner ends, the input stays open, and no reply is added. */
    @Test
    fun anEmptyReplyIsRefused() {
        val (activity, sheet) = replyInput()
        sheet()!!.requireView().findViewById<View>(R.id.tvPost).performClick()
        val sending = app.getString(pdb.app.wording.R.string.common_sending)
        Start.until("the sending spinner ended by the refusal") {
            ShadowDialog.getLatestDialog()?.let { !it.isShowing && sending in texts(it.window!!.decorView) } == true
        }
        assertTrue(sheet()!!.isAdded)
        assertEquals(2, server.store.replies.values.count { it.postId == "t1" })
        activity.finish()
    }

    /** A post deleted since it was listed is refused when opened: its page shows the error state and nothing of the post. */
    @Test
    fun aDeletedPostOpensOnTheErrorState() {
        server.store.posts.getValue("t1").deleted = true
        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val state = activity.findViewById<StateLayout>(R.id.stateLayout)
        Start.until("the error state") { state.currentState == LoadState.ERROR }
        assertEquals("", activity.findViewById<TextView>(R.id.tvFeedTitle).text.toString())
        activity.finish()
    }

    @Test
    fun voteThePostFromItsBar() {
        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the post drawn") { activity.findViewById<TextView>(R.id.tvFeedTitle).text.isNotEmpty() }
        val votes = activity.findViewById<View>(R.id.bottomBar).findViewById<View>(R.id.votesView)
        Start.until("ben's up-vote on the bar") { texts(votes).contains("1") }
        votes.performClick()
        Start.until("my up-vote at the server") { server.store.posts["t1"]!!.votes["u3"] == 1 }
        Start.until("two up-votes on the bar") { texts(votes).contains("2") }
        votes.performClick() // a second tap takes it back
        Start.until("my up-vote taken back") { "u3" !in server.store.posts["t1"]!!.votes }
        Start.until("one up-vote on the bar") { texts(votes).contains("1") }

        // The bar's save goes through the post's menu to the folder picker; saved into a folder, the bar shows it saved.
        val folder = stubserver.Collection("col9", "u3", "Plans", "").also { server.store.collections[it.id] = it }
        val save = activity.findViewById<View>(R.id.bottomBar).findViewById<android.widget.ImageView>(R.id.ivSave)
        save.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_save).performClick()
        val picker = { (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("PickCollectionFolderSheet")?.view }
        Start.until("the picker") { picker() != null }
        val rows = picker()!!.findViewById<RecyclerView>(pdb.app.common.R.id.recyclerView)
        val row = {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 1920)
            (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(pdb.app.common.R.id.tvName)?.text?.toString() == "Plans" }
        }
        Start.until("the folder in the picker") { row() != null }
        row()!!.findViewById<View>(pdb.app.common.R.id.folderRoot).performClick()
        Start.until("saved into the folder") { folder.items.any { it.second == "post" && it.third == "t1" } }
        Start.until("shown saved") { save.imageTintList?.defaultColor == activity.getColor(pdb.app.base.R.color.orange_02) }
    }

    @Test
    fun editAnOwnReplyFromItsMenu() {
        server.store.replies["r9"] = stubserver.Reply("r9", "t1", "b1", "u3", "Lists help.", null, null)
        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val list = activity.findViewById<ViewGroup>(R.id.recyclerView)
        Start.until("my reply listed") { texts(list).any { it == "Lists help." } }
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Lists help." in texts(it) }
        assertTrue("the row's reply and menu icons show", row.findViewById<View>(R.id.ivComment).width > 0 && row.findViewById<View>(R.id.ivMore).width > 0)
        row.findViewById<View>(R.id.ivMore).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_edit).performClick()
        val input = { activity.supportFragmentManager.findFragmentByTag("BlockingCommentInputSheet")?.view?.findViewById<TextView>(R.id.etInput) }
        Start.until("the reply's input, holding its text") { input()?.text?.toString() == "Lists help." }
        input()!!.text = "Lists help me sleep."
        activity.supportFragmentManager.findFragmentByTag("BlockingCommentInputSheet")!!.requireView().findViewById<View>(R.id.tvPost).performClick()
        Start.until("the edit saved at the server") { server.store.replies.getValue("r9").content == "Lists help me sleep." }
        Start.until("the row shows the edit") { texts(list).any { it == "Lists help me sleep." } }
        assertEquals(1, server.store.replies.values.count { it.authorId == "u3" && it.postId == "t1" && it.rootId == null })
    }

    /** A reply just sent is edited from its row's menu at once, and edited again. */
    @Test
    fun editAReplyJustSentFromItsMenu() {
        val (activity, bar) = replyInput()
        var last = bar()!! // the input last used, so each edit waits for a new one
        last.requireView().findViewById<TextView>(R.id.etInput).text = "Tissue, doubled, with a glue wash."
        last.requireView().findViewById<View>(R.id.tvPost).performClick()
        val list = activity.findViewById<ViewGroup>(R.id.recyclerView)
        Start.until("the reply listed") { texts(list).any { it == "Tissue, doubled, with a glue wash." } }
        val reply = server.store.replies.values.single { it.content == "Tissue, doubled, with a glue wash." }
        val edit = { bar()?.takeIf { it !== last }?.view }
        for ((from, to) in listOf("Tissue, doubled, with a glue wash." to "Tissue, tripled.", "Tissue, tripled." to "Tissue, tripled, then sanded.")) {
            (0 until list.childCount).map { list.getChildAt(it) }.first { from in texts(it) }.findViewById<View>(R.id.ivMore).performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_edit).performClick()
            Start.until("the reply's input, holding its text") { edit()?.findViewById<TextView>(R.id.etInput)?.text?.toString() == from }
            last = bar()!!
            last.requireView().findViewById<TextView>(R.id.etInput).text = to
            last.requireView().findViewById<View>(R.id.tvPost).performClick()
            Start.until("the edit saved at the server") { reply.content == to }
            Start.until("the row shows the edit") { texts(list).any { it == to } }
        }
    }

    @Test
    fun followTheAuthorFromThePostPage() {
        Router.toPost("t2", "b2")
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        val follow = activity.findViewById<UserFollowStateView>(R.id.followView)
        Start.until("the author's follow button") { follow.visibility == View.VISIBLE }
        follow.performClick()
        Start.until("ben followed at the server") { ("u3" to "u2") in server.store.follows }
        Start.until("the button reads following") { follow.text.toString() == app.getString(pdb.app.wording.R.string.common_following) }
    }

    /** The reply count that the post page shows above its replies, "" while it is hidden. */
    private fun replyCount(activity: Activity): String =
        activity.findViewById<View>(R.id.commentHeader).takeIf { it.isShown }?.findViewById<TextView>(R.id.tvCommentCount)?.text?.toString().orEmpty()

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Post t1 opened from its route, and the reply input that its bar opens: the page and the input sheet. */
    private fun replyInput(): Pair<FragmentActivity, () -> Fragment?> {
        Router.toPost("t1", "b1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        Start.until("the post drawn") { activity.findViewById<TextView>(R.id.tvFeedTitle).text.isNotEmpty() }
        activity.findViewById<View>(R.id.bottomBar).findViewById<View>(R.id.tvComment).performClick()
        val sheet = { activity.supportFragmentManager.findFragmentByTag("BlockingCommentInputSheet") }
        Start.until("the reply input") { sheet()?.view != null }
        return activity to sheet
    }
}
