package pdb.app.ads

import android.content.Intent
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxFullscreenAd
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import unnamed.AdManager
import unnamed.AdUnit
import unnamed.Analytics2

/** A profile opened brings a full-screen ad to a user who is not pro, when the network has one; none once the server says pro. */
@Config(application = App::class)
class InterstitialAdTest : AppTest() {

    @Test
    fun openingAProfileShowsAnInterstitialOnlyToAUserWhoIsNotPro() {
        val app = Start.storage(server)
        Start.member(server, "ivy", "ivy@example.test")
        val uid = Start.signIn(server, "ivy@example.test").user.userID
        Analytics2.getStore().putBoolean("isIntroShown", true)
        MaxFullscreenAd.fills = true
        val home = Start.launch(Intent(app, LauncherActivity::class.java))
        Start.until("ads on for this user") { AdManager.readyFlag.get() && AdManager.displayLimiter.enabled }
        // The app shows full-screen ads a minute apart, counted from its start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        Router.toProfile("p1")
        val first = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the interstitial") { MaxFullscreenAd.shown == listOf(AdUnit.MAX_INTER.id) }
        // The user closes the ad, as the network then tells the app, and goes back.
        AdManager.interstitialAdManager!!.onAdHidden(Start.maxAd(AdUnit.MAX_INTER.id, MaxAdFormat.INTERSTITIAL))
        first.finish()

        // The server says pro; minutes later, past every spacing of the ads, another profile brings none.
        server.store.user(uid).isPro = true
        UserContext.requestRefresh()
        Start.until("ads off") { !AdManager.isAdEnabled() }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        Router.toProfile("p2")
        val second = Start.launch(shadowOf(app).nextStartedActivity)
        Start.idle()
        assertEquals(listOf(AdUnit.MAX_INTER.id), MaxFullscreenAd.shown)
        second.finish()
        home.finish()
    }
}
