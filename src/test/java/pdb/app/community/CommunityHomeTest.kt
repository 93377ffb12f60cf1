package pdb.app.community

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.geometry.Offset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import pdb.app.profilebase.post.CreateOrUpdatePostActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.profilebase.post.PostCommentDetailActivity
import pdb.app.wording.R
import unnamed.Analytics2

/**
 * From the app's start, Discover's community entrance opens the community screen; its first page lists the posts of
 * the boards I joined, the trending page those of every board, and a post tapped there opens its page; the gallery page
 * those of the people I follow, the following page those of my region, where a post's board opens the board's page.
 */
@Config(application = App::class)
class CommunityHomeTest : AppTest() {

    /** Lays out and draws [activity] as a shown screen would be; true when it shows [text]. */
    private fun shows(activity: Activity, text: String) = activity.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        Screen.node(this, text) != null
    }

    /** A finger goes down and up on [text] (rows that take touches, with no click action). */
    private fun touch(activity: Activity, text: String) = touch(activity, Screen.node(activity.window.decorView, text)!!.boundsInWindow.center)

    private fun touch(activity: Activity, at: Offset) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at.x, at.y, 0)) }
    }

    /** Cleo signed in starts the app, goes to Discover and opens the community screen from its entrance. */
    private fun communityFromTheStart(): Activity {
        val app = Start.storage(server)
        Start.signIn(server, "cleo@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        home.findViewById<LottieBottomNavBar>(pdb.app.R.id.homeBottomNavView).selectTabById(pdb.app.R.id.tab_discover, true)
        Start.until("the community entrance") { shows(home, "Community") }
        touch(home, "Community")
        return Start.launch(shadowOf(app).nextStartedActivity)
    }

    /** Taps the community screen's tab named [tab]. */
    private fun tab(community: Activity, tab: Int) =
        Screen.node(community.window.decorView, community.getString(tab))!!.config[SemanticsActions.OnClick].action!!.invoke()

    @Test
    fun feedsFromTheDiscoverEntrance() {
        val community = communityFromTheStart()
        val app = community.application

        // Cleo joined General only: its post, not those of the boards she did not join.
        Start.until("the posts of my boards") { shows(community, "Which type plans the most?") }
        assertFalse(shows(community, "Hi all"))

        // The CMS banner over the tabs opens its link (the General board); its close (the small image at its end) hides it.
        Start.until("the banner") { shows(community, "Welcome") }
        touch(community, "Welcome")
        assertEquals("b1", shadowOf(app).nextStartedActivity.getStringExtra("id"))
        val title = Screen.node(community.window.decorView, "Welcome")!!.boundsInWindow
        touch(community, Screen.nodes(community.window.decorView).map { it.boundsInWindow }
            .filter { it.left > title.right && it.width < 100f && it.bottom > title.top && it.top < title.bottom + 100f }.single().center)
        Start.until("the banner closed") { !shows(community, "Welcome") }

        tab(community, R.string.community_tab_local)
        Start.until("the trending posts of every board") { shows(community, "Hi all") && shows(community, "Mara Quill is an INTJ") }
        touch(community, "Hi all")
        val post = Start.launch(shadowOf(app).nextStartedActivity)
        assert(post is PostCommentDetailActivity)
        Start.until("the post's page") { post.findViewById<TextView>(pdb.app.profilebase.R.id.tvFeedTitle).text.toString() == "Hi all" }

        // The "+" (its pulse image over the page-and-feather pair, no text) opens the post form.
        Screen.nodes(community.window.decorView).single { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("", "", "") && SemanticsProperties.Text !in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(CreateOrUpdatePostActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        community.finish()
        post.finish()
    }

    /**
     * The gallery page lists the posts of the people I follow, the following page those of my region; a post's board
     * name there opens the board's page.
     */
    @Test
    fun galleryFollowingAndABoardFromTheDiscoverEntrance() {
        server.store.follows += "u3" to "u2" // Cleo follows ben too (and ada already)
        listOf("u1", "u3").forEach { server.store.users.getValue(it).regionCode = "PT" } // Cleo and ada share a region, ben has none
        val community = communityFromTheStart()
        val app = community.application

        tab(community, R.string.community_tab_gallery)
        Start.until("the posts of the people I follow") { shows(community, "Hi all") && shows(community, "Which type plans the most?") }
        assertFalse(shows(community, "Mara Quill is an INTJ"))

        tab(community, R.string.community_tab_following)
        Start.until("the posts of my region") { shows(community, "Mara Quill is an INTJ") && !shows(community, "Hi all") }
        Screen.node(community.window.decorView, " · General")!!.config[SemanticsActions.OnClick].action!!.invoke()
        val board = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the board's page") { board.findViewById<TextView>(pdb.app.profilebase.R.id.tvTitle).text.toString() == "General" }
        community.finish()
        board.finish()
    }

    /** The "⋯" of a trending post, a feed post with no comment menu, opens without taking the screen down. */
    @Test
    fun trendingPostMenuOpens() {
        val community = communityFromTheStart()
        tab(community, R.string.community_tab_local)
        Start.until("the trending posts") { shows(community, "Hi all") }
        Screen.node(community.window.decorView, "⋯")!!.config[SemanticsActions.OnClick].action!!.invoke()
        assert(shows(community, "Hi all"))
        community.finish()
    }
}
