/*
 * Checks the Premium tab of the user's own profile before and after the server marks the user pro.
 * The test installs a fake Play catalogue with one monthly plan and signs in a plain member. It
 * then routes to the profile's premium tab and waits for the benefits list, the unlock offer and
 * its price text. Tapping the background opens the plans sheet. The test then flips isPro on the
 * server and asks the app to refresh, and the tab swaps the offer for the unlocked label.
 */
package pdb.app.user.premium

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.billing.PlayPurchaseTest
import pdb.app.common.UserContext
import pdb.app.user.R
import pdb.app.user.UserProfileFragment
import unnamed.Analytics2

/** My profile's Premium tab lists the server's premium benefits and offers the plans to a user who is not pro; once the server says pro, it shows premium unlocked. */
@Config(application = App::class)
class UserPremiumTest : AppTest() {

    @Test
    fun premiumTabOffersThePlansUntilTheServerSaysPro() {
        val app = Start.storage(server)
        // Play offers the premium plan at $6.29 a month.
        PlayPurchaseTest.playIsInstalled(app, listOf("""{"productId":"wings_pdb","type":"subs","title":"Wings","name":"Wings","description":"","subscriptionOfferDetails":[{"basePlanId":"monthly",""" +
            """"offerIdToken":"t-m","offerTags":[],"pricingPhases":[{"formattedPrice":"$6.29","priceAmountMicros":6290000,"priceCurrencyCode":"USD","billingPeriod":"P1M","billingCycleCount":0,"recurrenceMode":1}]}]}"""))
        Start.member(server, "plain", "plain@example.test")
        // The user starts without pro, so the tab shows the unlock offer rather than the unlocked
        // state.
        val me = Start.signIn(server, "plain@example.test").user.userID
        Analytics2.getStore().putBoolean("isIntroShown", true)
        Start.launch(Intent(app, LauncherActivity::class.java))

        Router.toUser(me, toTabId = "tabUserPremium")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        // The tab lambda returns null until the Premium fragment and its view exist, so each wait
        // re-reads it.
        val tab = { profile.childFragmentManager.fragments.filterIsInstance<UserPremiumFragment>().firstOrNull()?.view }
        Start.until("the premium tab") { tab() != null }
        Start.until("the server's two benefits") { tab()!!.findViewById<RecyclerView>(R.id.mainShowcase).adapter?.itemCount == 2 }
        Start.until("the unlock offer") { tab()!!.findViewById<View>(R.id.unlockGroup).visibility == View.VISIBLE }
        // The $6.29 monthly plan's weekly price, in dollars (not micros).
        val weekly = app.getString(pdb.app.wording.R.string.premium_unlock_price_pattern, "$1.46")
        // The expected text comes from the same string resource the tab formats, so only the price
        // argument has to match.
        Start.until("the weekly price") { tab()!!.findViewById<android.widget.TextView>(R.id.tvUnlock).text.toString() == weekly }
        tab()!!.findViewById<View>(R.id.bgPremium).performClick()
        // The plans open as a child fragment of the profile, found by its tag.
        Start.until("the premium plans") { profile.childFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }

        server.store.user(me).isPro = true
        // Changing the store alone is not enough: the app has to fetch the user again before the
        // tab can see the new pro flag.
        UserContext.requestRefresh()
        Start.until("premium unlocked") { tab()!!.findViewById<View>(R.id.tvUnlocked).visibility == View.VISIBLE && tab()!!.findViewById<View>(R.id.tvUnlock).visibility != View.VISIBLE }
    }
}
