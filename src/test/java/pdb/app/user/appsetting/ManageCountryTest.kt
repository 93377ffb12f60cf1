package pdb.app.user.appsetting

import android.app.Application
import pdb.app.Start
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.UserRepository

/** I10 (manage country): hiding the country through the screen's view model, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManageCountryTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun settle(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
    }

    private fun shownOf(userId: String) = runBlocking { UserRepository().api.userInfo(userId).data!!.userInfo.region?.shown }

    @Test
    fun countryIsHiddenAndAnotherAccountCannotChangeIt() {
        val bob = Start.login(server, "bob@example.test")
        val ann = Start.login(server, "ann@example.test")
        val me = ann.user.userID
        server.store.user(me).apply { regionCode = "DE"; regionDisplay = "Berlin, Germany" }
        Start.use(ann)
        assertEquals(true, shownOf(me))

        ManageCountryViewModel().updateShown(false)
        settle(3000) { !server.store.user(me).regionShown }
        assertEquals(false, shownOf(me))

        // The request is sent for the signed-in user; a session of another account is refused.
        ApiProvider.accessToken = bob.accessToken
        ManageCountryViewModel().updateShown(true)
        settle(1500) { server.store.user(me).regionShown }
        assertEquals(false, server.store.user(me).regionShown)
    }
}
