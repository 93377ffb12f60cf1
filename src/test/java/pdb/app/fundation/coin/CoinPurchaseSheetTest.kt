package pdb.app.fundation.coin

import pdb.app.AppTest
import pdb.app.Start
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import unnamed.ContextHolder2

/** E5: the buy-coins sheet (Router.showBuyCoins) shows the balance the server holds; a non-premium user is not shown as pro. */
class CoinPurchaseSheetTest : AppTest() {

    @Test
    fun sheetShowsTheServerBalance() {
        Start.storage(server)
        val data = Start.signIn(server, "buyer@example.test")
        val me = server.store.user(data.user.userID)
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
        Start.until { viewModel.state2.value?.balance == 100 }
        assertFalse(viewModel.state2.value!!.isPro)
        assertEquals(100, me.coins)
    }
}
