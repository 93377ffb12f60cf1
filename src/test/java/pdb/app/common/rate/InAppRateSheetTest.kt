package pdb.app.common.rate

import android.content.Intent
import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.common.UserContext
import pdb.app.user.appsetting.AppSettingActivity
import pdb.app.user.appsetting.AppSettingFragment
import pdb.app.common.R as CommonR
import pdb.app.user.R as UserR

/** K8: settings' "Rate" asks a user who is not premium for stars, five send them to the store and they are not asked again; premium users go to the store at once. */
class InAppRateSheetTest : AppTest() {

    @Test
    fun rateFromSettingsAsksOnceAndPremiumUsersGoToTheStore() {
        val app = Start.storage(server)
        val me = server.store.user(Start.signIn(server, "rater@example.test").user.userID)
        val store = "market://details?id=${app.packageName}"
        val settings = Start.launch(Intent(app, AppSettingActivity::class.java)) as AppSettingActivity
        val fm = settings.supportFragmentManager
        Start.until("the settings page") { fm.fragments.any { it is AppSettingFragment && it.isResumed } }
        fun rate() = settings.findViewById<android.view.View>(UserR.id.settingRatePDB).performClick()

        // A premium user (the test sets the subscription on the server) is not asked.
        me.isPro = true
        UserContext.current().refreshUserData(true)
        Start.until { UserContext.current().isPro() }
        rate()
        assertEquals(store, shadowOf(app).nextStartedActivity.data.toString())

        me.isPro = false
        UserContext.current().refreshUserData(true)
        Start.until { !UserContext.current().isPro() }
        rate()
        fm.executePendingTransactions()
        val sheet = fm.findFragmentByTag("InAppRateSheet") as InAppRateSheet
        assertNull(shadowOf(app).nextStartedActivity)
        sheet.requireView().findViewById<android.view.View>(CommonR.id.ivRateStar5).performClick()
        Start.until { !sheet.isAdded }
        assertEquals(store, shadowOf(app).nextStartedActivity.data.toString())
        rate()
        assertEquals(store, shadowOf(app).nextStartedActivity.data.toString())
    }
}
