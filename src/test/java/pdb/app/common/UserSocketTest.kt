/*
 * Gives a member 40 coins, signs in and opens home from the launcher, then waits until the stub
 * server counts a socket connection for that user. It opens the wallet through Router and checks
 * the first balance. It then pushes a coin update over the socket and waits for the new balance.
 */
package pdb.app.common

import android.content.Intent
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import unnamed.Analytics2

/** The user socket opens with the session; a coin update the server sends changes the balance the wallet shows. */
@Config(application = App::class)
class UserSocketTest : AppTest() {

    @Test
    fun coinUpdateFromTheServerChangesTheWalletBalance() {
        val app = Start.storage(server)
        val me = Start.member(server, "coins", "coins@example.com")
        // The 40 coins are on the server before sign-in, so the wallet's first load shows 40.
        server.store.addCoins(me, 40, "purchase:coins_40")
        Start.signIn(server, "coins@example.com")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java))
        // The push below needs the user socket, so the test waits until the stub counts at least
        // one connection for this user.
        Start.until("the user socket") { server.ws.connected(me.id) > 0 }

        Router.toCoinEngage(me.id)
        val wallet = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the balance") { "40" in Screen.texts(wallet) }
        server.store.addCoins(me, 25, "award:a1")
        // addCoins alone changes only the store; ws.coins pushes the update over the socket, and
        // 40 plus 25 gives the 65 expected.
        server.ws.coins(me)
        Start.until("the new balance") { "65" in Screen.texts(wallet) }
        wallet.finish()
        home.finish()
    }
}
