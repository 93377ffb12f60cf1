package pdb.app.fundation.coin

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.ProxyBillingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Screen
import pdb.app.Start
import pdb.app.billing.PlayPurchaseTest
import pdb.app.wording.R
import unnamed.Analytics2

/** The buy-coins link opens the sheet with the server's packs as Play prices them; a pack sent to Play but never paid adds no coins. */
@Config(application = App::class)
class BuyCoinsLinkTest : AppTest() {

    /** Taps the clickable node under [view] that shows [text] (the sheet's title and its button both say Recharge). */
    private fun tap(view: View, text: String) =
        generateSequence(listOf(view)) { vs -> vs.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.ifEmpty { null } }
            .flatten().filterIsInstance<RootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .first { n: SemanticsNode -> SemanticsActions.OnClick in n.config && n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            .config[SemanticsActions.OnClick].action!!.invoke()

    @Test
    fun anUnpaidPackAddsNoCoins() {
        val app = Start.storage(server)
        val me = Start.member(server, "buyer", "buyer@example.test")
        Start.signIn(server, "buyer@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        server.store.addCoins(me, 40, "purchase:coins_40")
        PlayPurchaseTest.playIsInstalled(app, listOf("100" to "$0.99", "550" to "$4.99", "1200" to "$9.99").map { (n, price) ->
            """{"productId":"coins_$n","type":"inapp","title":"$n coins","name":"$n coins","description":"",""" +
                """"oneTimePurchaseOfferDetails":{"priceAmountMicros":1,"priceCurrencyCode":"USD","formattedPrice":"$price"}}"""
        })

        val home = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app/buycoins"), app, LauncherActivity::class.java)) as FragmentActivity
        // The packs' grid is composed only as the sheet is laid out, which Robolectric does only when asked.
        fun sheet() = home.supportFragmentManager.findFragmentByTag("BuyCoinSheet")?.view?.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, measuredHeight)
        }
        Start.until("the three packs") { listOf("$0.99", "$4.99", "$9.99").all { Screen.node(sheet(), it) != null } }
        tap(sheet()!!, "$4.99")
        Start.idle()
        tap(sheet()!!, app.getString(R.string.common_recharge))
        Start.until("Play's purchase screen") { shadowOf(app).nextStartedActivity?.component?.className == ProxyBillingActivity::class.java.name }
        // Play never says the pack was paid: the server grants nothing.
        Start.idle()
        assertEquals(40, me.coins)
    }
}
