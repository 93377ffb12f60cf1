/*
 * Drives PushNotifyManagerViewModel against the test server: it waits for the settings to load,
 * checks the six keys in order, switches "like" off and reads the result back from the server
 * store, then swaps the API token to another account and expects a reload to end in ERROR.
 */
package pdb.app.user.setting.push

import pdb.app.AppTest
import pdb.app.Start
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.ApiProvider
import unnamed.LoadState

/** Notification settings: turning a push notification off through the screen's view model, against the stand-in server. */
class PushSettingsTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
    }

    /**
     * Idles the Robolectric main looper and checks done() in rounds 30 ms apart until it holds or
     * millis pass; a timeout returns quietly, so the asserts that follow report the failure.
     */
    private fun settle(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
    }

    @Test
    fun aSwitchedOffNotificationStaysOffAndAnotherAccountGetsAnError() {
        val bob = Start.login(server, "bob@example.test")
        val ann = Start.login(server, "ann@example.test")
        val me = ann.user.userID
        Start.use(ann)

        val viewModel = PushNotifyManagerViewModel()
        settle(3000) { viewModel.state.value.loadState == LoadState.SUCCESS }
        val settings = viewModel.state.value.settings.orEmpty().flatMap { it.settings }
        assertEquals(listOf("like", "reply", "mention", "follow", "chat", "system"), settings.map { it.key })
        viewModel.updateSetting(settings.first { it.key == "like" }.copy(value = false))
        settle(3000) { server.store.user(me).settings["like"] == false }
        assertEquals(false, server.store.user(me).settings["like"])
        // Keys never written are absent from the store, and the server reports them as on, so ?:
        // true counts an absent key as on.
        assertEquals(true, server.store.user(me).settings["reply"] ?: true)

        // Settings of the signed-in user are not readable from another account's session.
        ApiProvider.accessToken = bob.accessToken
        viewModel.loadSettings()
        settle(3000) { viewModel.state.value.loadState == LoadState.ERROR }
        assertEquals(LoadState.ERROR, viewModel.state.value.loadState)
    }
}
