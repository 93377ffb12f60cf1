/*
 * Starts the app through the launcher, switches home to the Chats tab, finds the feeling status
 * view by searching the window's view tree, and taps it. It then waits for the feeling sheet's
 * list to hold three entries, lays the list out and taps its second row. Finally it checks that
 * feeling 1 reached both the server's store and the current user's info, and that the bar shows
 * its emoji.
 */
package pdb.app.chat.bubble

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.R
import pdb.app.Start
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.common.UserContext
import unnamed.Analytics2

/** From the app's start, the feeling status in the Chats tab's top bar opens the feeling sheet; the picked feeling is set on the server and in the user's info, and the bar shows it. */
@Config(application = App::class)
class FeelingStatusTest : AppTest() {

    @Test
    fun pickedFeelingIsSavedAndShown() {
        val app = Start.storage(server)
        Start.member(server, "mood", "mood@example.test", "male")
        val me = Start.signIn(server, "mood@example.test").user.userID
        // Set before launch, so the launcher is expected to open home, as the cast to HomeActivity
        // requires.
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        home.findViewById<LottieBottomNavBar>(R.id.homeBottomNavView).selectTabById(R.id.tab_chats_v2, true)

        // Depth-first search that returns the first FeelingStatusView found, or null if the tree
        // holds none.
        fun find(v: View): FeelingStatusView? = v as? FeelingStatusView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        Start.until("the feeling status in the Chats tab") { find(home.window.decorView) != null }
        find(home.window.decorView)!!.performClick()
        // Counts 0 while the sheet or its adapter is absent, so the wait holds until three
        // feelings are bound.
        Start.until("the feelings listed") {
            ((home.supportFragmentManager.findFragmentByTag("BubbleFeelingSheet")?.view as? RecyclerView)?.adapter?.itemCount ?: 0) == 3
        }
        val rows = home.supportFragmentManager.findFragmentByTag("BubbleFeelingSheet")!!.view as RecyclerView
        // The list has no child rows until it is measured and laid out, so getChildAt(1) would be
        // null without this.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(1).performClick()

        // The sheet closes once the pick is handled, so the stored values are read only after
        // that.
        Start.until("the sheet closed") { home.supportFragmentManager.findFragmentByTag("BubbleFeelingSheet") == null }
        assertEquals(1, server.store.user(me).feeling)
        assertEquals(1, UserContext.current().ensureUserInfo().value?.userFeeling)
        // The top bar shows the picked feeling at once.
        Start.until("the picked feeling in the bar") { find(home.window.decorView)!!.emojiView.text == "🌙" }
    }
}
