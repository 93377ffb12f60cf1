/*
 * Drives the rate prompt from settings and from a board join on home, switching premium by setting
 * isPro on the stub user. After each switch, refreshUserData is called and the test waits until
 * UserContext reports the change. Store visits are read as the next started intent from the
 * application shadow. The join test counts rate sheets with sheets, which searches every fragment
 * manager below home's.
 */
package pdb.app.common.rate

import android.content.Intent
import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.runBlocking
import pdb.app.App
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.common.UserContext
import pdb.app.profilebase.board.join.JoinBoardSheet
import pdb.app.user.appsetting.AppSettingActivity
import pdb.app.user.appsetting.AppSettingFragment
import unnamed.Analytics2
import unnamed.ApiProvider
import unnamed.BoardApi
import unnamed.JoinRules
import pdb.app.common.R as CommonR
import pdb.app.user.R as UserR

/** Settings' "Rate" asks a user who is not premium for stars, five send them to the store and they are not asked again; premium users go to the store at once. */
class InAppRateSheetTest : AppTest() {

    @Test
    fun rateFromSettingsAsksOnceAndPremiumUsersGoToTheStore() {
        val app = Start.storage(server)
        // me is the stub server's record for the signed-in user, so changing it changes what the
        // next user refresh returns.
        val me = server.store.user(Start.signIn(server, "rater@example.test").user.userID)
        // The store link is built from the app's package name.
        val store = "market://details?id=${app.packageName}"
        val settings = Start.launch(Intent(app, AppSettingActivity::class.java)) as AppSettingActivity
        val fm = settings.supportFragmentManager
        Start.until("the settings page") { fm.fragments.any { it is AppSettingFragment && it.isResumed } }
        fun rate() = settings.findViewById<android.view.View>(UserR.id.settingRatePDB).performClick()

        // A premium user (the test sets the subscription on the server) is not asked.
        me.isPro = true
        // The client only sees the new flag after refreshing user data, so the test waits for
        // isPro before clicking.
        UserContext.current().refreshUserData(true)
        Start.until { UserContext.current().isPro() }
        rate()
        // A premium user's click starts the store intent at once.
        assertEquals(store, shadowOf(app).nextStartedActivity.data.toString())

        me.isPro = false
        UserContext.current().refreshUserData(true)
        Start.until { !UserContext.current().isPro() }
        rate()
        // Runs the pending fragment transaction, so the sheet can be found by tag right away.
        fm.executePendingTransactions()
        val sheet = fm.findFragmentByTag("InAppRateSheet") as InAppRateSheet
        // No activity is started while the sheet waits for stars.
        assertNull(shadowOf(app).nextStartedActivity)
        sheet.requireView().findViewById<android.view.View>(CommonR.id.ivRateStar5).performClick()
        // Five stars close the sheet before the store is opened.
        Start.until { !sheet.isAdded }
        assertEquals(store, shadowOf(app).nextStartedActivity.data.toString())
        rate()
        // A second Rate goes straight to the store; the sheet is not shown again.
        assertEquals(store, shadowOf(app).nextStartedActivity.data.toString())
    }

    /** The rate sheets anywhere under [fm]. */
    private fun sheets(fm: FragmentManager): List<InAppRateSheet> =
        fm.fragments.flatMap { (if (it is InAppRateSheet) listOf(it) else emptyList()) + sheets(it.childFragmentManager) }

    /** A list's join button joins a board; home then offers the rate sheet once, but not to a premium user. */
    @Test
    @Config(application = App::class)
    fun aJoinOnHomeAsksForStarsOnceUnlessPremium() {
        val app = Start.storage(server)
        val me = server.store.user(Start.signIn(server, "cleo@example.test").user.userID)
        me.isPro = true
        UserContext.current().refreshUserData(true)
        Start.until { UserContext.current().isPro() }
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        val fm = home.supportFragmentManager
        // Takes the first two boards the user has not joined and can join directly; the
        // destructuring fails if fewer than two are left.
        val (first, second) = runBlocking { ApiProvider.create(BoardApi::class.java).fetchBoards(null, null) }.data.result!!
            .filter { me.id !in server.store.board(it.id).members && JoinRules.canJoinDirectly(it) }
        fun join(board: pdb.app.repo.board.Board) {
            // Joins the board through JoinBoardSheet with home's fragment manager and the current
            // user context.
            JoinBoardSheet.joinBoard(fm, UserContext.current(), board, null, 0)
            Start.until("the join") { me.id in server.store.board(board.id).members }
            // Start.idle runs after the join, so any rate sheet it leads to is shown before the
            // count is read.
            Start.idle()
        }

        join(first)
        // The premium user gets no rate sheet after the first join.
        assertEquals(0, sheets(fm).size)

        me.isPro = false
        UserContext.current().refreshUserData(true)
        Start.until { !UserContext.current().isPro() }
        join(second)
        Start.until("the rate sheet") { sheets(fm).isNotEmpty() }
        // Exactly one sheet after the second join.
        assertEquals(1, sheets(fm).size)
        home.finish()
    }
}
