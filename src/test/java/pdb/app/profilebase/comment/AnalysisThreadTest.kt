/*
 * Each test seeds the stub server's store, opens a screen through a Router route or link, launches
 * the activity that route started and finds its fragment. It then acts on views or calls the view
 * model, and polls with Start.until until the server store and the screen agree. The application
 * from setUp is shared by every test and reads the started activities and popups. Several steps
 * rely on order: the store is seeded before the route so the first load sees it, and menus are
 * opened before their popup is read.
 */
package pdb.app.profilebase.comment

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.base.wigets.PronounTextView
import pdb.app.common.UserContext
import pdb.app.common.billing.UsernameView
import pdb.app.user.profile.ProfileDetailFragment
import pdb.app.user.profile.personality.ProfilePersonalityFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.analysis.ProfileAnalysis
import unnamed.LoadState
import unnamed.SendResult

/** The analysis screen (route /comment/detail) opens with its text; a reply sent on it is listed under it; saved to a folder from its menu, it shows saved; a reply's own screen (/comment/reply/detail) lists the replies to it. */
class AnalysisThreadTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.screen(server)
    }

    @Test
    fun openAnalysisAndReply() {
        // enough replies that the list scrolls (the analysis alone fits the screen)
        repeat(8) { server.store.analysisReplies["ar$it"] = stubserver.Reply("ar$it", "an1", "p1", "u1", "Ni-Te $it.", null, null).also { r -> r.votes["u2"] = 1 } }
        // On a slow line the analysis comes back after the screen is shown, its replies after the analysis, and both
        // before the screen runs again.
        Start.slow(server, "/api/v2/profiles/p1/analyses/an1", 1500)
        // The replies path is slowed more than the analysis path, so the replies are answered
        // after the analysis.
        Start.slow(server, "/api/v2/profiles/p1/analyses/an1/replies", 2500)
        Router.toAnalysis("an1", "p1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<CommentDetailFragment>().single()
        val viewModel = screen.viewModel
        // Blocks the test thread for 3.5 seconds so the slowed answers come due while nothing
        // drives the screen; the waits after it then check that both were applied.
        Thread.sleep(3500)
        Start.until("analysis") { viewModel.detailFlow.value.state == LoadState.SUCCESS }
        // Eight replies were seeded above, so at least 8 rows from the comments adapter are
        // expected.
        Start.until("the replies") { screen.commentsAdapter.itemCount >= 8 }
        Start.idle()
        val shown = activity.findViewById<TextView>(pdb.app.profilebase.R.id.tvCommentContent)
        assertEquals("Her plans have plans. Classic Ni-Te.", shown.text.toString())
        // The top bar's author cover and name show only once the list scrolls the author row under the bar.
        val peek = activity.findViewById<View>(pdb.app.base.R.id.layoutPeekTopBar)
        // Before any scroll, the peek bar is fully transparent.
        assertEquals(0f, peek.alpha)
        // A 200-pixel scroll moves the author row under the bar, which turns the peek bar fully
        // opaque.
        activity.findViewById<RecyclerView>(pdb.app.profilebase.R.id.rvComments).scrollBy(0, 200)
        assertEquals(1f, peek.alpha)
        // Shown, its name reads on the white bar.
        assertEquals(activity.getColor(pdb.app.base.R.color.gray_01), peek.findViewById<TextView>(pdb.app.base.R.id.tvPeekName).currentTextColor)

        // A reply row's vote icon votes the reply up on the server; a tap on its text opens the reply input on it.
        val me = server.store.users.values.first { it.email == "ann@example.test" }.id
        val list = activity.findViewById<RecyclerView>(pdb.app.profilebase.R.id.rvComments)
        // The list holds rows from more than one adapter, so only a row whose holder was bound by
        // the comments adapter is taken as a reply row.
        val replyRow = (0 until list.childCount).map { list.getChildAt(it) }.first { list.getChildViewHolder(it).bindingAdapter === screen.commentsAdapter }
        // bindingAdapterPosition is the row's index inside the comments adapter, which is what
        // getItemAt expects, not its index in the whole list.
        val replyId = (screen.commentsAdapter.getItemAt(list.getChildViewHolder(replyRow).bindingAdapterPosition) as ProfileAnalysis).id
        replyRow.findViewById<View>(pdb.app.profilebase.R.id.ivVote).performClick()
        // Every seeded reply already carries an up-vote from "u2", so only an entry keyed by the
        // signed-in user's id proves this tap reached the server.
        Start.until("the reply's vote on the server") { server.store.analysisReplies[replyId]!!.votes[me] == 1 }
        // the reply's vote is not the analysis's: the header stays unvoted
        assertFalse(viewModel.detailFlow.value.result!!.isVoteUp())
        replyRow.findViewById<View>(pdb.app.profilebase.R.id.tvCommentContent).performClick()
        // Lets the tap's fragment transaction run, so the input sheet is in the fragment manager
        // before it is looked for.
        Start.idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is BlockingCommentInputSheet })

        // Sends a top-level reply on the analysis "an1" of "p1" straight through the view model,
        // with no parent reply given.
        viewModel.sendComment(SendResult(SendInfo("p1", "an1", content = "Agreed, textbook Ni."), null))
        val replies = screen.commentsAdapter
        // Adapter items that are not analyses, such as headers, are skipped by the safe cast.
        Start.until("reply listed") { (0 until replies.itemCount).any { (replies.getItem(it) as? ProfileAnalysis)?.content == "Agreed, textbook Ni." } }

        // Saved to a folder from its menu, the analysis shows saved.
        val folder = stubserver.Collection("col9", me, "Typings", "").also { server.store.collections[it.id] = it }
        // The bottom bar's save icon opens a popup menu; its save item then opens the folder
        // picker.
        val save = activity.findViewById<View>(pdb.app.profilebase.R.id.bottomBar).findViewById<ImageView>(pdb.app.profilebase.R.id.ivSave)
        save.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_save).performClick()
        // Read again on each poll, since the sheet may not be attached yet or its view may not be
        // made yet.
        val picker = { screen.childFragmentManager.findFragmentByTag("PickCollectionFolderSheet")?.view }
        Start.until("the picker") { picker() != null }
        val rows = picker()!!.findViewById<RecyclerView>(pdb.app.common.R.id.recyclerView)
        // Measuring and laying out the list at a fixed 1080 by 1920 on each poll makes it create
        // its row views, so the folder row can be found by its name.
        val row = {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 1920)
            (0 until rows.childCount).map { rows.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(pdb.app.common.R.id.tvName)?.text?.toString() == "Typings" }
        }
        Start.until("the folder in the picker") { row() != null }
        row()!!.findViewById<View>(pdb.app.common.R.id.folderRoot).performClick()
        // A folder item is a triple whose second value is the kind and whose third is the saved
        // id.
        Start.until("saved into the folder") { folder.items.any { it.second == "analysis" && it.third == "an1" } }
        // The save icon's tint turning orange_02 is how the screen shows the analysis as saved.
        Start.until("shown saved") { save.imageTintList?.defaultColor == activity.getColor(pdb.app.base.R.color.orange_02) }
        activity.finish()
    }

    /** Another user's analysis on a profile whose property is "3" shows the author's follow button and personality line. */
    @Test
    fun anotherUsersAnalysisOnPropertyThreeShowsFollow() {
        // The subcategory carries property "3", and the profile "p9" is filed under it.
        server.store.subcategories["s9"] = stubserver.Subcategory("s9", "3", "Kin")
        server.store.profiles["p9"] = stubserver.Profile("p9", "s9", "Ivo Lark", "ENTP")
        // The author "u1" is another user, not the signed-in one, which is why the follow button
        // is expected.
        server.store.analyses["an9"] = stubserver.Analysis("an9", "p9", "u1", "Ne-Ti all the way.", "MBTI")
        Router.toAnalysis("an9", "p9")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<CommentDetailFragment>().single()
        Start.until("analysis") { screen.viewModel.detailFlow.value.state == LoadState.SUCCESS }
        Start.idle()
        // Checked after the load and an idle pass, since the top bar is filled from the loaded
        // analysis.
        assertTrue(activity.findViewById<View>(pdb.app.base.R.id.appTopBarFollowUser).isShown)
        // The profile is ENTP, so the expected "INTJ" can only come from the author's own
        // personality, not the profile's.
        assertEquals("INTJ", activity.findViewById<PronounTextView>(pdb.app.profilebase.R.id.tvUserExtra).textView.text.toString())
        activity.finish()
    }

    /** A link to an analysis without its profile (pdb://app/comment/{id}) finds the profile through the share links and opens it. */
    @Test
    fun aLinkWithoutTheProfileOpensTheAnalysis() {
        // The link carries the analysis id only; the expected text matches the seeded "an1", so
        // its profile "p1" had to be found by the screen.
        Router.tryRoute("pdb://app/comment/an1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<CommentDetailFragment>().single()
        Start.until("analysis") { screen.viewModel.detailFlow.value.state == LoadState.SUCCESS }
        assertEquals("Her plans have plans. Classic Ni-Te.", screen.viewModel.detailFlow.value.result!!.content)
        activity.finish()
    }

    @Test
    fun openReplyOfReply() {
        server.store.user("u1").modType = 1   // ada moderates and is not pro
        server.store.analysisReplies["ar1"] = stubserver.Reply("ar1", "an1", "p1", "u1", "Ni-Te for sure.", null, null)
        // The last argument makes "ar2" a reply to "ar1" rather than to the analysis itself.
        server.store.analysisReplies["ar2"] = stubserver.Reply("ar2", "an1", "p1", "u1", "Or Ti-Ne?", null, "ar1")
        // Opens the reply "ar1" of the analysis "an1" on the profile "p1", in that order.
        Router.toAnalysisReply("ar1", "an1", "p1")
        val screen = (Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<CommentReplyDetailFragment>().single()
        val replies = screen.commentsAdapter
        fun listed(text: String) = (0 until replies.itemCount).any { (replies.getItem(it) as? ProfileAnalysis)?.content == text }
        Start.until("the reply's replies") { listed("Or Ti-Ne?") }
        val rows = screen.requireView().findViewById<RecyclerView>(pdb.app.profilebase.R.id.rvComments)
        // The new reply may sit below the visible rows, so each poll scrolls to the last position
        // before looking for its row.
        Start.until("the reply's row names its author") {
            rows.scrollToPosition(rows.adapter!!.itemCount - 1)
            (0 until rows.childCount).map { rows.getChildAt(it) }.any { it.findViewById<TextView>(pdb.app.profilebase.R.id.tvCommentContent)?.text?.toString() == "Or Ti-Ne?" &&
                it.findViewById<UsernameView>(pdb.app.profilebase.R.id.tvUsername).getTextView().text.toString() == "ada" }
        }
        // The reply above its replies names ada with no pro badge.
        fun header() = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(pdb.app.profilebase.R.id.tvCommentContent)?.text?.toString() == "Ni-Te for sure." }
            ?.findViewById<UsernameView>(pdb.app.profilebase.R.id.tvUsername)
        // Scrolls back to the top on each poll, where the parent reply's row is shown above its
        // replies.
        Start.until("the reply's own row names its author") { rows.scrollToPosition(0); header()?.getTextView()?.text?.toString() == "ada" }
        assertFalse(header()!!.isProShown())
        // The third field names "ar1" as the parent, so the new text must show in this reply's
        // list.
        screen.viewModel.sendComment(SendResult(SendInfo("p1", "an1", "ar1", "Ni first, then Te."), null))
        Start.until("new reply listed") { listed("Ni first, then Te.") }
    }

    /** On the user's own analysis, the votes view votes it up; the menu's edit opens the edit screen, whose save changes it; the menu's delete, once confirmed, removes it. */
    @Test
    fun voteEditAndDeleteOwnAnalysis() {
        val me = server.store.users.values.first { it.email == "ann@example.test" }.id
        // Seeds an analysis written by the signed-in user, so the own-analysis actions are
        // offered.
        server.store.analyses["an2"] = stubserver.Analysis("an2", "p1", me, "INTJ, the plans give it away.", "MBTI")
        Router.toAnalysis("an2", "p1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<CommentDetailFragment>().single()
        Start.until("analysis") { screen.viewModel.detailFlow.value.state == LoadState.SUCCESS }
        Start.idle()
        val bar = activity.findViewById<View>(pdb.app.profilebase.R.id.bottomBar)
        // The vote view here lives in the bottom bar and votes on the analysis itself, not on a
        // reply.
        bar.findViewById<View>(pdb.app.common.R.id.ivVote).performClick()
        Start.until("the vote on the server") { server.store.analyses["an2"]!!.votes[me] == 1 }

        // Opens the bottom bar's menu, taps the given item in the latest popup and lets its work
        // run; it is called once per action because each tap closes the popup.
        fun menu(item: Int) {
            bar.findViewById<View>(pdb.app.profilebase.R.id.ivSave).performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(item).performClick()
            Start.idle()
        }
        menu(pdb.app.base.R.id.common_edit)
        // The edit item starts a separate edit activity, which closes itself once its save
        // succeeds.
        val edit = Start.launch(shadowOf(app).nextStartedActivity)
        edit.findViewById<EditText>(pdb.app.profilebase.R.id.c).setText("INTJ: plans ten moves ahead.")
        edit.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm).performClick()
        Start.until("edited on the server") { server.store.analyses["an2"]!!.content == "INTJ: plans ten moves ahead." }
        Start.until("the edit screen closed") { edit.isFinishing }

        menu(pdb.app.base.R.id.common_delete)
        // Delete asks first; the dialog's own delete button confirms it, and only then is the
        // analysis removed from the server.
        ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("deleted on the server") { "an2" !in server.store.analyses }
        activity.finish()
    }

    /** Pin: a moderator pins an analysis from its row's menu in the analyses tab of the character's page; a pin the server refuses (the analysis was deleted meanwhile) leaves its row unpinned. */
    @Test
    fun moderatorPinsAnAnalysisFromTheProfilePage() {
        // Makes the signed-in user a moderator on the server; the client learns of it only on the
        // refresh below.
        server.store.users.values.first { it.email == "ann@example.test" }.modType = 1
        val me = UserContext.getCurrent()!!
        me.refreshUserData(true)
        Start.until("the moderator badge") { me.isModerator() }
        server.store.analyses["an3"] = stubserver.Analysis("an3", "p1", "u1", "Ne-Ti, she improvises.", "MBTI")
        Router.toProfile("p1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val page = activity.supportFragmentManager.fragments.filterIsInstance<ProfileDetailFragment>().single()
        // The analyses tab is a child fragment of the profile page and may not have a view yet, so
        // it is polled for.
        Start.until("the analyses tab") { page.childFragmentManager.fragments.any { it is ProfilePersonalityFragment && it.view != null } }
        val list = page.childFragmentManager.fragments.filterIsInstance<ProfilePersonalityFragment>().single()
            .requireView().findViewById<RecyclerView>(pdb.app.user.R.id.rvPersonalityFeeds)
        // The feed list joins several adapters; only the comments adapter holds the analyses.
        val comments = (list.adapter as ConcatAdapter).adapters.filterIsInstance<CommentsAdapter>().single()
        fun item(text: String) = comments.snapshotItems().filterIsInstance<AnalysisDetailData>().first { it.content == text }
        Start.until("the profile's analyses listed") {
            comments.snapshotItems().filterIsInstance<AnalysisDetailData>().map { it.content }.containsAll(listOf("Her plans have plans. Classic Ni-Te.", "Ne-Ti, she improvises."))
        }
        // Scrolls to the item, lets the list settle, finds the row bound to that exact item and
        // opens its menu to tap pin.
        fun pin(text: String) {
            list.scrollToPosition(comments.snapshotItems().indexOf(item(text)))
            Start.idle()
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { list.getChildViewHolder(it).let { holder -> holder.bindingAdapter === comments && comments.getItemAt(holder.bindingAdapterPosition) === item(text) } }
            row.findViewById<View>(pdb.app.profilebase.R.id.ivMore).performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_pin).performClick()
        }

        // Removed from the server before pinning, so its pin is refused while its row is still
        // listed.
        server.store.analyses.remove("an3")
        pin("Ne-Ti, she improvises.")
        // The second pin, on an analysis that still exists, is the one that succeeds on the
        // server.
        pin("Her plans have plans. Classic Ni-Te.")
        Start.until("pinned on the server and in its row") { server.store.analyses["an1"]!!.pinned && item("Her plans have plans. Classic Ni-Te.").isPin() }
        Start.idle()
        // After the refused pin and an idle pass, the deleted analysis's row is still not shown
        // pinned.
        assertFalse(item("Ne-Ti, she improvises.").isPin())
        activity.finish()
    }
}
