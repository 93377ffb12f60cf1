package pdb.app.inbox

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.inbox.adapter.InboxAdapter
import pdb.app.user.award.UserAwardCenterActivity
import pdb.app.user.coins.CoinsEngageActivity
import unnamed.Analytics2
import unnamed.ApiProvider
import unnamed.UserApi

/** From the launcher, in a process of its own: the /notifications link, handed to the launcher of a signed-in user, opens the inbox screen, which lists the like; so do its /balance and /awardsreceived links their screens. */
@Config(application = App::class)
class InboxLinkTest : AppTest() {

    @Test
    fun notificationsLinkOpensTheInboxWithTheLike() {
        val app = Start.storage(server)
        Start.member(server, "ann", "ann@example.test")
        val ann = Start.login(server, "ann@example.test")
        val bob = Start.login(server, "bob@example.test")
        ApiProvider.accessToken = bob.accessToken
        runBlocking { ApiProvider.create(UserApi::class.java).likeUser(ann.user.userID) }
        Start.use(ann)
        Analytics2.getStore().putBoolean("isIntroShown", true)

        val inbox = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app/notifications"), app, LauncherActivity::class.java))
        assertEquals(InboxActivity::class.java.name, inbox.javaClass.name)
        val list = inbox.findViewById<RecyclerView>(R.id.rvContent)
        Start.until("the like in the inbox list") {
            (list.adapter as ConcatAdapter).adapters.filterIsInstance<InboxAdapter>().single().itemCount == 1
        }
        inbox.finish()

        // The /balance link opens the user's wallet, /awardsreceived the award centre on its received tab.
        val wallet = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app/balance"), app, LauncherActivity::class.java))
        assertEquals(listOf(CoinsEngageActivity::class.java.name, ann.user.userID), listOf(wallet.javaClass.name, wallet.intent.getStringExtra("uid")))
        wallet.finish()
        val awards = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app/awardsreceived"), app, LauncherActivity::class.java))
        assertEquals(listOf(UserAwardCenterActivity::class.java.name, ann.user.userID, "received"),
            listOf(awards.javaClass.name, awards.intent.getStringExtra("uid"), awards.intent.getStringExtra("tabId")))
    }
}
