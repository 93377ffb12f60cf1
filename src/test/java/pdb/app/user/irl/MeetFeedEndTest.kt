package pdb.app.user.irl

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.descendants
import androidx.compose.ui.semantics.SemanticsActions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.R as AppR
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.chat.instant.InstantChatWaitingActivity
import pdb.app.user.irl.editor.StoryEditorActivity
import pdb.app.user.irl.feed.FeedsPagerFragmentPerf
import unnamed.Analytics2
import unnamed.ProfileFeed

/** A new viewer's Meet page asks whom to show and the LGBTQ question, and the answers reach the server under its loader; a viewer with no story gets the add-your-story block, whose add opens the story editor; 3 s on a profile pulse the reply button and show the rewind tip; a pass moves on to the next profile's story, and a feed whose last story is passed ends on the no-more page, whose wonder chat opens its waiting screen. */
@Config(application = App::class)
class MeetFeedEndTest : AppTest() {

    @Test
    fun popupsAnswerAndTheEndOffersWonderChat() {
        val app = Start.storage(server)
        val viewer = Start.member(server, "kim", "kim@example.test")
        // A second story beside cleo's, so a pass has a profile to move on to.
        val ivy = Start.login(server, "ivy@example.test").user.userID
        server.store.user(ivy).irlEnabled = true
        server.store.stories["st2"] = stubserver.Story("st2", ivy, "image", null, "", "out and about")
        Start.signIn(server, "kim@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        home.findViewById<LottieBottomNavBar>(AppR.id.homeBottomNavView).selectTabById(AppR.id.tab_irl, true)
        Start.until("the Meet page") { home.supportFragmentManager.fragments.filterIsInstance<HomeConnectTabFragment>().any { t -> t.childFragmentManager.fragments.any { it is FeedsPagerFragmentPerf && it.view != null } } }
        val meet = home.supportFragmentManager.fragments.filterIsInstance<HomeConnectTabFragment>().first()
            .childFragmentManager.fragments.filterIsInstance<FeedsPagerFragmentPerf>().first()
        fun tap(text: String) {
            Start.until(text) { Screen.node(meet.view, text) != null }
            Screen.node(meet.view, text)!!.config[SemanticsActions.OnClick].action!!.invoke()
        }

        // Whom to show comes first, then the LGBTQ question; each answer reaches the server, the page's loader showing until it has.
        val loading = app.getString(pdb.app.wording.R.string.loading)
        fun loaderShown() = ShadowDialog.getShownDialogs().any { d -> d.isShowing && (d.window!!.decorView as ViewGroup).descendants.filterIsInstance<TextView>().any { it.text.toString() == loading } }
        Start.until("the gender popup") { Screen.node(meet.view, "Everyone") != null }
        synchronized(server.store) { tap("Everyone"); Start.until("the loader") { loaderShown() } }
        Start.until("the gender answer") { viewer.irlFilters["gender"] == "all" && !loaderShown() }
        tap("Yes")
        Start.until("the LGBTQ answer") { viewer.lgbtqConfirmed }

        // kim has no story of her own: the add-your-story block shows, and its add button opens the story editor.
        val add = app.getString(pdb.app.wording.R.string.irl_no_more_add_story)
        fun shownText(text: String) = (meet.requireView() as ViewGroup).descendants.filterIsInstance<TextView>().firstOrNull { it.text == text && it.visibility == View.VISIBLE }
        Start.until("the add-your-story block") { shownText(add) != null }
        shownText(add)!!.performClick()
        assertEquals(StoryEditorActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // A pass (the close button; its first tap shows its guide) moves on from cleo's story to ivy's.
        fun shown() = (meet.viewModel.getCurrentItem() as? ProfileFeed)?.id
        Start.until("cleo's story") { shown() == "u3" }
        // 3 s on the page: the reply button pulses (nothing liked yet) and the rewind tip shows.
        val rewindTip = app.getString(pdb.app.wording.R.string.irl_rewind_popper_tips)
        Start.until("the pulse and the rewind tip") { meet.binding.ivReply.scaleX < 1F && shownText(rewindTip) != null }
        repeat(2) { meet.binding.ivClose.performClick() }
        Start.until("ivy's story") { shown() == ivy }

        // A like passes the last story there is (the first tap shows the like guide); the feed ends, and its wonder chat opens the waiting screen.
        repeat(2) { meet.binding.ivReaction.performClick() }
        tap(app.getString(pdb.app.wording.R.string.wonder_chat))
        assertEquals(InstantChatWaitingActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        home.finish()
    }
}
