package pdb.app.chat

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.common.UserContext
import pdb.app.wording.R

/** E10: a non-pro user gets no ad to watch from the ad stand-in, so revealing a blurred request leads to premium. */
class RevealBlurTest : AppTest() {

    @Test
    fun noAdToWatchSoPremiumOpens() {
        val app = Start.storage(server)
        val me = Start.signIn(server, "reveal@example.test").user.userID
        UserContext.current().refreshConfigs()
        Start.until("user configs") { UserContext.current().userConfigState.value.allowCoinAdsCallbackBlurredChannels == true }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = RequestBlurActionSheet().apply { arguments = bundleOf("cid" to "messaging:1") }
        sheet.show(activity.supportFragmentManager, "RequestBlurActionSheet")
        val premium = app.getString(R.string.chat_channel_reveal_by_premium)
        Start.until("the reveal sheet") { Screen.node(sheet.view, premium) != null }

        // The ad row stays disabled: no ad is ready, and a tap on it unlocks nothing.
        val adRow = Screen.node(sheet.view, app.getString(R.string.chat_unlock_blur_request_ad_disable_action))!!
        adRow.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke()
        Start.idle()
        assertTrue(server.store.user(me).adCallbacks.keys.none { it.startsWith("blurred_channels") })

        Screen.node(sheet.view, premium)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the premium plans") { activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
        Start.until("the reveal sheet closed") { activity.supportFragmentManager.findFragmentByTag("RequestBlurActionSheet") == null }
    }
}
