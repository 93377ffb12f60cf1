package pdb.app.fundation.coin

import android.content.Intent
import android.net.Uri
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Start
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import unnamed.Analytics2
import unnamed.ContextHolder2
import unnamed.LoadState

/** The buy-coins sheet (Router.showBuyCoins) shows the balance the server holds; a non-premium user is not shown as pro; with Play unreachable it ends in its error. */
class CoinPurchaseSheetTest : AppTest() {

    @Test
    fun sheetShowsTheServerBalance() {
        Start.storage(server)
        val data = Start.login(server, "buyer@example.test")
        val me = server.store.user(data.user.userID)
        // On a slow line the balance the app asks for as the user signs in (before the purchase) comes back last.
        Start.slow(server, "/api/v2/users/${me.id}/coins", 3000, times = 1)
        Start.use(data)
        // The test's own purchase of 100 coins.
        server.store.addCoins(me, 100, "purchase:coins_100")
        UserContext.current().refreshConfigs()
        UserContext.current().refreshCoinsState()

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        ContextHolder2.setActivity(WeakReference(activity))
        Router.showBuyCoins()
        activity.supportFragmentManager.executePendingTransactions()
        val sheet = activity.supportFragmentManager.findFragmentByTag("BuyCoinSheet") as CoinPurchaseSheet
        val viewModel = ViewModelProvider(sheet)[CoinPurchaseViewModel::class.java]
        Start.until { viewModel.purchaseInfo.value?.balance == 100 }
        assertFalse(viewModel.purchaseInfo.value!!.isPro)
        assertEquals(100, me.coins)
    }

    /** Play can't be reached: once its tries run out, the link's sheet shows its error and the app lives on (nothing thrown uncaught). */
    @Test
    @Config(application = App::class)
    fun playUnreachableShowsTheError() {
        val app = Start.storage(server)
        Start.member(server, "buyer", "buyer@example.test")
        Start.signIn(server, "buyer@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val uncaught = mutableListOf<String>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e.toString() }
        try {
            val home = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app/buycoins"), app, LauncherActivity::class.java)) as FragmentActivity
            Start.until("the sheet") { home.supportFragmentManager.findFragmentByTag("BuyCoinSheet") != null }
            val viewModel = ViewModelProvider(home.supportFragmentManager.findFragmentByTag("BuyCoinSheet")!!)[CoinPurchaseViewModel::class.java]
            Start.until("the error") { viewModel.purchaseInfo.value?.loadState == LoadState.ERROR }
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<String>(), uncaught)
    }
}
