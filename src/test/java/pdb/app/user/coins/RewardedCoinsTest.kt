package pdb.app.user.coins

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxFullscreenAd
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.LauncherActivity
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.wording.R
import stubserver.AD_COINS
import stubserver.AD_DAILY_MAX
import unnamed.AdUnit
import unnamed.Analytics2

/** The wallet's watch-ad pack brings the network's ad and pays its coins on the server only after the ad network rewards the user, while the day's ads last. */
@Config(application = App::class)
class RewardedCoinsTest : AppTest() {

    @Test
    fun watchedAdPaysItsCoinsUntilTheDaysAdsAreUsed() {
        val app = Start.storage(server)
        Start.member(server, "viewer", "viewer@example.test")
        val me = server.store.user(Start.signIn(server, "viewer@example.test").user.userID)
        Analytics2.getStore().putBoolean("isIntroShown", true)
        server.store.addCoins(me, 40, "purchase:coins_40")
        me.adCallbacks["promote_coins:${LocalDate.now()}"] = AD_DAILY_MAX - 1   // one ad left today
        Start.launch(Intent(app, LauncherActivity::class.java))

        Router.toCoinEngage(me.id)
        val wallet = Start.launch(shadowOf(app).nextStartedActivity)
        val adPack = app.getString(R.string.coin_pack_type_ad)
        fun tapAdPack() = generateSequence(Screen.node(wallet.window.decorView, adPack)!!) { it.parent }
            .first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the watch-ad pack") { Screen.node(wallet.window.decorView, adPack) != null }
        MaxFullscreenAd.fills = true   // the network has an ad
        MaxFullscreenAd.shown.clear()
        tapAdPack()
        Start.until("the rewarded ad") { AdUnit.MAX_REWARDED.id in MaxFullscreenAd.shown }
        MaxFullscreenAd.fills = false

        // The ad network rewards the user and closes the ad, as its SDK calls the app's listener.
        Start.rewardAd(MaxReward("coins", AD_COINS), "rewarded")
        Start.until("the ad's coins on the server") { me.coins == 40 + AD_COINS }
        Start.until("the new balance") { "${40 + AD_COINS}" in Screen.texts(wallet) }

        // The day's ads are used: the pack loses its free badge, and a tap asks for no ad and pays nothing.
        Start.until("the used-up pack") { Screen.node(wallet.window.decorView, app.getString(R.string.common_free)) == null }
        tapAdPack()
        Start.until("the soon message") { AppToast.toastEvent.value?.content == app.getString(R.string.coin_check_in_avaliable_soon) }
        assertEquals(40 + AD_COINS, me.coins)
    }
}
