package pdb.app.user.balance

import android.app.Application
import android.content.Intent
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Screen
import pdb.app.Start
import pdb.app.common.UserContext
import pdb.app.user.R
import stubserver.StubServer

/** E4: the wallet shows the balance the server holds and the transactions behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BalanceTest {

    @get:Rule
    val server = StubServer()

    @Test
    fun walletShowsTheServerBalanceAndItsTransactions() {
        val app = Start.storage(server)
        val data = Start.login(server, "wallet@example.test")
        val me = server.store.user(data.user.userID)
        server.store.addCoins(me, 550, "purchase:coins_550")
        server.store.addCoins(me, -30, "award:a2")
        Start.use(data)

        val activity = Start.launch(Intent(app, BalanceActivity::class.java))
        Start.until { "520" in Screen.texts(activity) }

        activity.findViewById<android.view.View>(R.id.transactionAction).performClick()
        Start.until { Screen.texts(activity).containsAll(listOf("+550", "-30", "purchase:coins_550", "award:a2")) }
    }
}
