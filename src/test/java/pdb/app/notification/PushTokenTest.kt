package pdb.app.notification

import android.app.Application
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/** G3: a new push token of the signed-in user reaches the push host (the stand-in server). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTokenTest {

    @get:Rule
    val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @Test
    fun newTokenIsUploadedForTheSignedInUser() {
        val email = "ann@example.test"
        val session = Start.signIn(server, email)

        val service = Robolectric.buildService(PDBFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")

        var tries = 0
        while (server.store.fcmTokens[session.user.userID] == null && tries++ < 100) Thread.sleep(30)
        assertEquals("token-1", server.store.fcmTokens[session.user.userID])
    }
}
