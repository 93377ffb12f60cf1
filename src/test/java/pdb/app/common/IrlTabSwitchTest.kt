package pdb.app.common

import android.app.Application
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/** A9: the Connect (IRL) tab switch of the signed-in user, as the user context keeps it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IrlTabSwitchTest {

    @get:Rule
    val server = StubServer()

    @Test
    fun switchingTheConnectTabOnReachesServerAndConfigs() {
        Start.storage(server)
        val data = Start.signIn(server, "dan@example.test")
        val context = UserContext.current()

        context.refreshConfigs()
        Start.until { context.userConfigState.value.irlSettings != null }
        assertEquals(false, context.userConfigState.value.irlSettings?.enable)

        context.setEnabledState(true)
        Start.until { server.store.users.getValue(data.user.userID).irlEnabled && context.userConfigState.value.irlSettings?.enable == true }
        assertEquals(true, server.store.users.getValue(data.user.userID).irlEnabled)
        assertEquals(true, context.userConfigState.value.irlSettings?.enable)
    }
}
