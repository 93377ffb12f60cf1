package pdb.app.ads

import android.content.Intent
import com.applovin.mediation.ads.MaxFullscreenAd
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.user.profile.ProfileDetailActivity
import unnamed.AdManager
import unnamed.AdUnit
import unnamed.Analytics2

/**
 * The app's open ad: a full-screen ad that loaded after the user left its screen shows when the next screen
 * opens, a minute on; not while the server says the user is pro. (Its own class: the ads' spacing is process-wide.)
 */
@Config(application = App::class)
class AppOpenAdTest : AppTest() {

    @Test
    fun aWaitingAdShowsOnTheNextScreenOnlyToAUserWhoIsNotPro() {
        val app = Start.storage(server)
        Start.member(server, "ivy", "ivy@example.test")
        val uid = Start.signIn(server, "ivy@example.test").user.userID
        Analytics2.getStore().putBoolean("isIntroShown", true)
        MaxFullscreenAd.fills = true
        Start.launch(Intent(app, LauncherActivity::class.java))
        Start.until("ads on for this user") { AdManager.readyFlag.get() && AdManager.displayLimiter.enabled }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        // The user opens a profile and leaves it before it is drawn: the ad it asked for loads with no screen to take it.
        Router.toProfile("p1")
        Robolectric.buildActivity(ProfileDetailActivity::class.java, shadowOf(app).nextStartedActivity).create().start().resume().pause().stop().destroy()
        Start.idle()
        assertEquals(emptyList<String>(), MaxFullscreenAd.shown)

        // The server says pro: a minute on, the next screen opens without the ad.
        server.store.user(uid).isPro = true
        UserContext.requestRefresh()
        Start.until("ads off") { !AdManager.isAdEnabled() }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        Router.toCoinEngage(uid)
        Start.launch(shadowOf(app).nextStartedActivity).finish()
        assertEquals(emptyList<String>(), MaxFullscreenAd.shown)

        // Pro lapses: the next screen brings the waiting ad.
        server.store.user(uid).isPro = false
        UserContext.requestRefresh()
        Start.until("ads on") { AdManager.isAdEnabled() }
        Router.toCoinEngage(uid)
        val wallet = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the waiting ad") { MaxFullscreenAd.shown == listOf(AdUnit.MAX_INTER.id) }
        wallet.finish()
    }
}
