package pdb.app.billing

import android.content.Intent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Start
import unnamed.Analytics2
import unnamed.AppPreferences
import unnamed.LoadState

/** Home, as a user who has opened the app before finds it, while the pay host runs a sale that Play prices. */
private fun AppTest.homeDuringASale(pro: Boolean, countdown: Int = 3600): Pair<HomeActivity, String> {
    val app = Start.storage(server)
    Start.member(server, "offer", "offer@example.test").isPro = pro
    val uid = Start.signIn(server, "offer@example.test").user.userID
    // Its user fetched and kept, as its last run left it: each start's first load shows that copy until the server answers.
    Start.until("the user fetched") { AppPreferences.getString("user_name") != null }
    Analytics2.getStore().putBoolean("isIntroShown", true)
    AppPreferences.putLong("appOpenCount$uid", 2)   // a user who has opened the app before
    val color = mapOf("rgba" to mapOf("R" to 255, "G" to 200, "B" to 0, "A" to 255))
    server.store.flashSale = mapOf("cohort" to "spring", "countdown" to countdown, "cooldownRatio" to 0.5, "off" to 30,
        "offers" to listOf(mapOf("offerID" to "off-30", "planID" to "yearly", "productID" to "wings_pdb")),
        "theme" to mapOf("backgroundImage" to "", "backgroundColor" to color, "accentColor" to color, "fontColor" to color,
            "title" to "Spring sale", "features" to listOf("No ads")))
    PlayPurchaseTest.playIsInstalled(app, listOf("""{"productId":"wings_pdb","type":"subs","title":"Wings","name":"Wings","description":"",""" +
        """"subscriptionOfferDetails":[{"basePlanId":"yearly","offerId":"off-30","offerIdToken":"t-off-30","offerTags":["off-30"],""" +
        """"pricingPhases":[{"formattedPrice":"$41.99","priceAmountMicros":41990000,"priceCurrencyCode":"USD","billingPeriod":"P1Y","billingCycleCount":1,"recurrenceMode":2},""" +
        """{"formattedPrice":"$59.99","priceAmountMicros":59990000,"priceCurrencyCode":"USD","billingPeriod":"P1Y","billingCycleCount":0,"recurrenceMode":1}]}]}"""))
    return Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity to uid
}

/** A flash sale the pay host runs opens its offer alert on home for a user who is not pro, and never for a pro user; the offer leaves once its countdown ends. */
@Config(application = App::class)
class FlashSaleTest : AppTest() {

    @Test
    fun offerAlertShowsOnHomeToAUserWhoIsNotPro() {
        val (home, uid) = homeDuringASale(pro = false, countdown = 2)
        Start.until("the flash-sale alert") { home.supportFragmentManager.findFragmentByTag("PremiumOffOfferAlert") is PremiumOffOfferAlertV4 }
        assertFalse(server.store.user(uid).isPro)
        // Discover's gift shows the offer while it lasts; its countdown ends and the offer is gone.
        Start.until("the offer's end") { FlashSaleManager.sharedSale.value == null }
    }
}

/** For a pro user, in a process of its own: the billing singletons of another test's home stay with that home. */
@Config(application = App::class)
class FlashSaleProTest : AppTest() {

    @Test
    fun proUserIsOfferedNothing() {
        val (home, _) = homeDuringASale(pro = true)
        Start.until("the offer check") { home.billingHelper.uiState.value == LoadState.EMPTY }
        Start.idle()
        assertNull(home.supportFragmentManager.findFragmentByTag("PremiumOffOfferAlert"))
    }
}
