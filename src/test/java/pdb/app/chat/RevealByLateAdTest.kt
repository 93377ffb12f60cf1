package pdb.app.chat

import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.wording.R

/** By ad, late: no ad fills within the config's wait, so the loading dialog opens the fallback (the plans) and the reveal is granted as watched. */
@Config(application = App::class)
class RevealByLateAdTest : AppTest() {

    @Test
    fun adThatDoesNotComeInTimeFallsBackAndReveals() {
        server.store.blurredRequestUnlockV2 = mapOf("p" to 101, "a" to 0)
        server.store.rewardAdsFallback = mapOf("t" to 5, "url" to null)   // the stand-in network fills no ad
        val home = tapBlurredRequest(server)
        chooseOnSheet(home, home.getString(R.string.maybe_later))
        chooseOnSheet(home, home.getString(R.string.chat_channel_reveal_by_ad))
        Start.until("the loading dialog") { home.supportFragmentManager.findFragmentByTag("AdLoadingDialog") != null }
        assertFalse(server.store.chats.values.single().accepted)
        Start.until("the fallback plans") { home.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
        Start.until("the request revealed on the server") { server.store.chats.values.single().accepted }
        Start.until("the loading dialog gone") { home.supportFragmentManager.findFragmentByTag("AdLoadingDialog") == null }
    }
}
