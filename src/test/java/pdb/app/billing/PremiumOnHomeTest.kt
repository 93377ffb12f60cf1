package pdb.app.billing

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProxyBillingActivity
import com.applovin.mediation.ads.MaxAdView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.base.wigets.LoadingTextView
import pdb.app.base.router.Router
import pdb.app.common.featured.NewFeatureSheet
import pdb.app.common.UserContext
import unnamed.AdManager
import unnamed.Analytics2

/** The plans a deep link opens on home, and home's banner; Play owns nothing, premium comes only from the server's user info. */
// By name: the deep-link start comes first, as a cold start, before a home screen of this JVM is running.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(application = App::class)
class PremiumOnHomeTest : AppTest() {

    /** A user past onboarding, signed in, as home finds them. */
    private fun signedIn(email: String) = Start.storage(server).also {
        Start.member(server, email.substringBefore('@'), email)
        Start.signIn(server, email)
        Analytics2.getStore().putBoolean("isIntroShown", true)
    }

    /** The membership link opens the plans sheet on home with the pay host's plans as Play prices them, each row showing its price; a purchase Play fails buys nothing; a paid one, once redeemed, closes the plans, and the server makes the user premium. */
    @Test
    fun plansOpenFromTheMembershipLinkAndPremiumComesFromTheServer() {
        val app = signedIn("plans@example.test")
        val uid = UserContext.currentUserId()
        PlayPurchaseTest.playIsInstalled(app, listOf("""{"productId":"wings_pdb","type":"subs","title":"Wings","name":"Wings","description":"",""" +
            """"subscriptionOfferDetails":[{"basePlanId":"monthly","offerIdToken":"t-m","offerTags":[],"pricingPhases":[{"formattedPrice":"$9.99","priceAmountMicros":9990000,""" +
            """"priceCurrencyCode":"USD","billingPeriod":"P1M","billingCycleCount":0,"recurrenceMode":1}]},{"basePlanId":"yearly","offerIdToken":"t-y","offerTags":[],""" +
            """"pricingPhases":[{"formattedPrice":"$59.99","priceAmountMicros":59990000,"priceCurrencyCode":"USD","billingPeriod":"P1Y","billingCycleCount":0,"recurrenceMode":1}]}]}"""))

        val home = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app/membership"), app, LauncherActivity::class.java)) as HomeActivity
        val sheet = { home.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") as? BillingSubscriberFragment }
        Start.until("the plans sheet") { sheet()?.view != null }
        val plans = { sheet()!!.requireView().findViewById<RecyclerView>(R.id.rvPlans) }
        Start.until("both plans") { plans().adapter?.itemCount == 2 }
        // The server's user info has the user's languages: home's add-languages guide does not open over the plans.
        Start.idle()
        assertTrue(home.supportFragmentManager.fragments.none { it is NewFeatureSheet })
        // Robolectric lays the sheet out only when asked, as a shown screen would be: each plan's view is made then.
        sheet()!!.requireView().run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        assertTrue(plans().childCount > 0)
        // Each plan's row shows its price.
        assertTrue(plans().descendants.filterIsInstance<TextView>().any { it.text.endsWith("9.99") })
        sheet()!!.requireView().findViewById<View>(R.id.tvContinue).performClick()
        Start.until("Play's purchase screen") { shadowOf(app).nextStartedActivity?.component?.className == ProxyBillingActivity::class.java.name }
        // Play answers that the purchase failed (BillingResponseCode.ERROR): the app buys nothing and the plans stay open.
        val updated = "com.android.vending.billing.PURCHASES_UPDATED"
        val play = shadowOf(app).registeredReceivers.first { it.intentFilter.hasAction(updated) }
        app.sendBroadcast(Intent(updated).setPackage(app.packageName).putExtra("RESPONSE_CODE", 6), play.broadcastPermission)
        Start.idle()
        assertTrue(sheet()?.isAdded == true)
        // The sheet says nothing of the failure (Play's error is only logged); its Continue button is ready again.
        assertFalse(sheet()!!.requireView().findViewById<LoadingTextView>(R.id.tvContinue).loading)
        assertFalse(UserContext.current().isPro())

        // Play reports the subscription paid: once it is redeemed, the plans close and the server makes the user premium.
        PlayPurchaseTest.playDelivers(app, uid, "wings_pdb", "sub-token-1")
        Start.until("the plans closed") { sheet() == null }
        Start.until("premium from the user info") { UserContext.current().isPro() }
    }

    /** A paywall tapped twice opens a second plans sheet over the first; both show, the first stays open. */
    @Test
    fun plansOpenTwiceOneOverTheOther() {
        val app = signedIn("twice@example.test")
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        Router.toGetWind(0)
        Router.toGetWind(0)
        Start.until("two plans sheets") { home.supportFragmentManager.fragments.filterIsInstance<BillingSubscriberFragment>().count { it.view != null } == 2 }
        home.finish()
    }

    /** Home runs its banner for a user who is not pro (the ad stand-in fills nothing); once the server says pro, ads go off and the banner leaves. */
    @Test
    fun premiumFromTheServerTakesTheHomeBannerAway() {
        val app = signedIn("banner@example.test")
        val uid = UserContext.currentUserId()
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        val banner = { home.findViewById<FrameLayout>(pdb.app.R.id.adContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<MaxAdView>().firstOrNull() } }
        Start.until("the banner") { banner()?.isAutoRefreshing == true }

        server.store.user(uid).isPro = true
        UserContext.requestRefresh()
        Start.until("ads off") { !AdManager.isAdEnabled() }
        Start.until("the banner gone") { banner() == null }
    }

}
