package pdb.app.common.rate

import pdb.app.AppTest
import pdb.app.Start
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pdb.app.common.UserContext
import pdb.app.common.R as CommonR

/** K8: the rating sheet is not shown to premium users; five stars send the user to the store, and it is not asked again. */
class InAppRateSheetTest : AppTest() {

    @Test
    fun fiveStarsOpenTheStoreOnceAndPremiumUsersAreNotAsked() {
        val app = Start.storage(server)
        val data = Start.signIn(server, "rater@example.test")
        val me = server.store.user(data.user.userID)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager

        // A premium user (the test sets the subscription on the server) is not asked.
        me.isPro = true
        UserContext.current().refreshUserData(true)
        Start.until { UserContext.current().isPro() }
        assertFalse(InAppRateSheet.showIfNeeded(fm, "test"))

        me.isPro = false
        UserContext.current().refreshUserData(true)
        Start.until { !UserContext.current().isPro() }
        assertTrue(InAppRateSheet.showIfNeeded(fm, "test"))
        fm.executePendingTransactions()
        val sheet = fm.findFragmentByTag("InAppRateSheet") as InAppRateSheet
        sheet.requireView().findViewById<android.view.View>(CommonR.id.ivRateStar5).performClick()
        Start.until { !sheet.isAdded }
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.data.toString())
        assertFalse(InAppRateSheet.showIfNeeded(fm, "test"))
    }
}
