/*
 * Seeds two coin entries for a logged-in user on the stub server and opens BalanceActivity. It
 * checks that the screen shows the net balance, 550 − 30 = 520, and then that the transaction
 * action lists both amounts with their reasons.
 */
package pdb.app.user.balance

import android.content.Intent
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.common.UserContext
import pdb.app.user.R

/** The wallet shows the balance the server holds and the transactions behind it. */
class BalanceTest : AppTest() {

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
        // The amounts are drawn with their signs, +550 and -30, next to the reason strings passed
        // to addCoins.
        Start.until { Screen.texts(activity).containsAll(listOf("+550", "-30", "purchase:coins_550", "award:a2")) }
    }
}
