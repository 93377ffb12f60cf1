package pdb.app.chat

import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxFullscreenAd
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.wording.R
import unnamed.AdUnit

/** By ad: premium declined, the server's config offers an ad; once the network rewards it the app sends the reveal callback and the server accepts the request. */
@Config(application = App::class)
class RevealByAdTest : AppTest() {

    @Test
    fun rewardedAdRevealsTheRequest() {
        server.store.blurredRequestUnlockV2 = mapOf("p" to 101, "a" to 0)   // the ad is always offered
        server.store.rewardAdsFallback = mapOf("t" to 3600, "url" to null)
        MaxFullscreenAd.fills = true   // the network has an ad
        MaxFullscreenAd.shown.clear()
        val home = tapBlurredRequest(server)
        chooseOnSheet(home, home.getString(R.string.maybe_later))
        chooseOnSheet(home, home.getString(R.string.chat_channel_reveal_by_ad))
        Start.until("the rewarded ad") { AdUnit.MAX_REWARDED.id in MaxFullscreenAd.shown }
        // The ad showed, so the loading dialog goes and no reveal was sent yet.
        Start.until("the loading dialog gone") { home.supportFragmentManager.findFragmentByTag("AdLoadingDialog") == null }
        assertFalse(server.store.chats.values.single().accepted)

        // The ad network rewards the user and closes the ad, as its SDK calls the app's listener.
        Start.rewardAd(MaxReward("reveal", 1))
        Start.until("the request revealed on the server") { server.store.chats.values.single().accepted }
        assertNull(home.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment"))
    }
}
